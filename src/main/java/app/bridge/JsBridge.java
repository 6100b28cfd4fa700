/*
 * Connects a WebView page and native code in both directions. Native handlers are found by
 * reflection and stored per object name in classMethods. The page calls callHandler or one of the
 * syn overloads, which look only at the methods registered as "mybridge" and invoke the named one
 * with the WebView as its first argument. Native code calls into the page by loading javascript:
 * URLs, either to a one-shot entry of the page's funcs table or to a named function with a
 * generated callback. That callback waits in callbacks under a random id until the page answers
 * through jsCallBackToNative.
 */
package app.bridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.util.DeviceUtils;
import app.util.Logger;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsBridge
{
    public WebView webView;
    /**
     * Maps an object name to its method name → Method table. Entries come only from registerClass,
     * and the page-facing calls read only the "mybridge" entry.
     */
    public Map<String, HashMap<String, Method>> classMethods;
    /**
     * Pending native callbacks, keyed by the id embedded in the generated JavaScript.
     * callJsWithCallback adds an entry and jsCallBackToNative removes it, so each callback fires
     * at most once.
     */
    public Map<String,JsCallback> callbacks;


    public JsBridge(WebView webView)
    {
        this.webView = webView;
        // the page's calls come in on the WebView's bridge thread
        classMethods = new ConcurrentHashMap<String, HashMap<String, Method>>();
        callbacks = new ConcurrentHashMap<String, JsCallback>();
    }

    /**
     * The first registration of a name wins, and later calls with the same name are ignored even
     * with another class. A reflection failure only prints the stack trace and leaves the name
     * unregistered, so a later call can try again.
     */
    public void registerClass(String objectName, Class<? extends JsHandler> cls)
    {
        if (!classMethods.containsKey(objectName))
        {
            try
            {
                classMethods.put(objectName, collectBridgeMethods(cls));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only methods declared directly on cls count, and their modifiers must equal exactly
     * public|static, so public static final or synchronized ones are skipped. Overloads share one
     * key, so one method per name survives: whichever getDeclaredMethods lists last. Parameters
     * after the WebView are not checked here; a mismatch shows up as an exception at invoke time.
     */
    public static HashMap<String, Method> collectBridgeMethods(Class cls)
            throws Exception
    {
        HashMap<String, Method> map = new HashMap<String, Method>();
        Method[] methods = cls.getDeclaredMethods();

        for (int k = 0; k < methods.length; k++)
        {
            // only "public static" methods whose first parameter is the WebView
            if (methods[k].getModifiers() == (Modifier.PUBLIC | Modifier.STATIC))
            {
                String methodName = methods[k].getName();
                if (methodName != null)
                {
                    Class[] params = methods[k].getParameterTypes();
                    if (null != params && params.length >= 1)
                    {
                        if (params[0] == WebView.class)
                        {
                            map.put(methodName, methods[k]);
                            continue;
                        }
                    }
                }
            }
        }

        return map;
    }

    /**
     * The handler must take (WebView, JSONObject, String callbackId), and content must parse as a
     * JSON object. Any failure is only logged and nothing goes back to the page; this covers bad
     * JSON, a handler with another parameter list such as the two-parameter readConfig, and an
     * exception inside the handler.
     */
    @JavascriptInterface
       public void callHandler(String name, String content, String callbackId ) {
        HashMap<String, Method> methods = classMethods.get("mybridge");
        if (methods != null && methods.size() != 0 && methods.containsKey(name)) {
            Method func = methods.get(name);
            if (func == null) {
                return;
            }else{
                try {

                    func.invoke(null, webView, new JSONObject(content), callbackId);
                } catch (Exception ex) {
                	Logger.logError(DeviceUtils.getStackTraceString(ex));
                }
            }
        }
    }

    /**
     * Called by the function that callJsWithCallback generates; result is null when the page
     * passed undefined. A null or unknown id is ignored. Because the entry is removed before
     * onResult, a repeated call with the same id does nothing. onResult runs on the bridge thread,
     * not the main thread.
     */
    @JavascriptInterface
    public void jsCallBackToNative(String result, String callBackId )
    {
        if (callBackId == null || !callbacks.containsKey(callBackId))
            return;
        JsCallback callback = callbacks.remove(callBackId);
        callback.onResult(result);
    }

    /**
     * jsFuncName is pasted raw inside funcs[...], so it must already be a JavaScript key
     * expression. Example: callJsFunction("'k1'", "ok", 3) loads javascript:funcs['k1']("ok",3);
     * and then javascript:funcs['k1']=null;, so each funcs entry can be called once. When posted,
     * both loads share one Runnable, so the clearing cannot run before the call.
     */
    public void callJsFunction(final String jsFuncName, Object... args)
    {
        if (jsFuncName == null)
            return;
        final String jsArgs = toJsArgs(args);
        if (DeviceUtils.isMainThread())
        {
            webView.loadUrl("javascript:funcs[" + jsFuncName
                    + "](" + jsArgs + ");");
            webView.loadUrl("javascript:funcs[" + jsFuncName + "]=null;");
        } else
        {
            webView.post(new Runnable()
            {
                public void run()
                {
                    webView.loadUrl(
                            "javascript:funcs[" + jsFuncName + "](" + jsArgs
                                    + ");");
                    webView.loadUrl("javascript:funcs[" + jsFuncName + "]=null;");
                }
            });
        }
    }

    /**
     * Synchronous call whose return value goes straight back to the page. The handler must take
     * (WebView, String) and return a String, as BridgeHelper.readConfig does; a null return passes
     * through as null. An unknown name, a wrong signature, a non-String return or a thrown
     * exception all yield the same fixed text. That text carries errCode 100 and is written as a
     * JavaScript object literal, with an unquoted key and a single-quoted message.
     */
    @JavascriptInterface
    public String syn(String name, String paramsStr){

        HashMap<String, Method> methods = classMethods.get("mybridge");
        if (methods != null && methods.size() != 0 && methods.containsKey(name)) {
            Method func = methods.get(name);
            if (func != null) {
                try {
                    return (String) func.invoke(null, webView, paramsStr);
                } catch (Exception e) {
                    Logger.logError(DeviceUtils.getStackTraceString(e));
                    return "{errCode:"+100+",errMsg:'调用原生方法出错'}";
                }
            }
        }
        return "{errCode:"+100+",errMsg:'调用原生方法出错'}";
    }

    /**
     * Same as the two-argument form, but for handlers that take only the WebView; the error text
     * differs only in its message.
     */
    @JavascriptInterface
    public String syn(final String name){
        HashMap<String, Method> methods = classMethods.get("mybridge");
        if (methods != null && methods.size() != 0 && methods.containsKey(name)) {
            Method func = methods.get(name);
            if (func != null) {
                try {
                    return (String) func.invoke(null, webView);
                } catch (Exception e) {
                    Logger.logError(DeviceUtils.getStackTraceString(e));
                    return "{errCode:"+100+",errMsg:'调用客户端本地方法出错！'}";
                }
            }
        }
        return "{errCode:"+100+",errMsg:'调用客户端本地方法出错！'}";
    }

    /**
     * e.g. obj.jsFunc("arg",function(data){alert(data)});
     * */
    public void callJsWithCallback(final String jsFuncName, Object jsArg, JsCallback callback)
    {
        // Builds jsFuncName(arg,function(data){...}). Example: "obj.jsFunc" with jsArg "a b" and a
        // callback gives javascript:obj.jsFunc("a b",function(data){...}).
        final StringBuilder sb = new StringBuilder();
        sb.append("javascript:").append(jsFuncName).append("(");
        if (jsArg != null)
        {
            if (jsArg instanceof String)
            {
                sb.append(JSONObject.quote((String) jsArg));
            } else if (jsArg instanceof JSONObject)
            {
                sb.append(jsArg.toString());
            } else
            {
                // An argument that is neither a String nor a JSONObject is dropped. This also
                // suppresses the comma below, so the function receives only the callback.
                jsArg = null;
            }
        }
        if (jsArg != null && callback != null)
            sb.append(",");
        if (callback != null)
        {
            // The random id ties this call to its callback. The generated code calls
            // mybridge.jsCallBackToNative, so this bridge must be exposed to the page as mybridge
            // for the answer to arrive. undefined becomes null, objects are JSON-stringified, and
            // other values pass as they are.
            String callbackId = UUID.randomUUID().toString();
            sb.append("function(data){");
            sb.append("if(data==undefined){");
            sb.append("\tmybridge.jsCallBackToNative(null,'").append(callbackId).append("');");
            sb.append("}else if(typeof(data)=='object'){");
            sb.append("\tmybridge.jsCallBackToNative(JSON.stringify(data),'").append(callbackId).append("');");
            sb.append("}else{");
            sb.append("\tmybridge.jsCallBackToNative(data,'").append(callbackId).append("');");
            sb.append("}");
            sb.append("}"); // end of function(data)
            // Stored before the URL loads, so a page that answers at once still finds the
            // callback. The entry stays until the page answers.
            callbacks.put(callbackId, callback);
        }
        sb.append(")");

        if (DeviceUtils.isMainThread())
        {
            webView.loadUrl(sb.toString());
        } else
        {
            webView.post(new Runnable()
            {
                public void run()
                {
                    webView.loadUrl(sb.toString());
                }
            });
        }
    }

    /**
     * Serializes through JSONArray so strings come out quoted and escaped, then strips the
     * brackets. Example: ("a", 1, true) gives ["a",1,true], which becomes "a",1,true. Passing no
     * arguments gives an empty string, so the call has no arguments.
     */
    public final String toJsArgs(Object... args)
    {
        if (args == null || args.length == 0)
        {
            return "";
        }
        JSONArray arr = new JSONArray();
        for (Object arg : args)
        {
            arr.put(arg);
        }
        String text = arr.toString();
        return text.substring(1, text.length() - 1);
    }
}
