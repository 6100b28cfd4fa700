/*
 * Builds a JSON error object holding errCode and errMsg, and reads an app string resource by key.
 * readConfig is public static and takes the WebView first, so JsBridge.collectBridgeMethods
 * registers it, and its (WebView, String) shape returning String matches what JsBridge.syn(name,
 * paramsStr) invokes.
 */
package app.bridge;

import android.webkit.WebView;

import app.util.DeviceUtils;
import app.util.Logger;
import app.util.ResourceHelper;

import org.json.JSONObject;

public class BridgeHelper
        implements JsHandler
{
    public static JSONObject buildError(int errCode, String errMsg)
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("errCode", errCode);
            obj.put("errMsg", errMsg);
            return obj;
        } catch (Exception e)
        {
        	Logger.logError(DeviceUtils.getStackTraceString(e));
            return null;
        }
    }

    public static String readConfig(WebView webView, String key)
    {
        if (webView != null)
        {
            return ResourceHelper.getString(
                    webView.getContext().getApplicationContext(), key);
        }
        return "";
    }
}
