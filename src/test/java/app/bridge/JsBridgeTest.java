/*
 * Tests JsBridge in both directions on a WebView whose loadUrl only records the URL. Calls from
 * the page reach public static methods of a registered class: async calls get parsed JSON and a
 * callback id, while sync calls return a string. Calls from native code become javascript: URLs,
 * and a generated callback script routes the page's reply back through jsCallBackToNative to a
 * Java lambda.
 */
package app.bridge;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsBridgeTest {
    // A page's handler class: public static methods that take the WebView first.
    public static class PayHandler implements JsHandler {
        static JSONObject params;
        static String callbackId;

        /**
         * Keeps what it received so the test can check it after callHandler returns.
         */
        public static void pay(WebView webView, JSONObject params, String callbackId) {
            PayHandler.params = params;
            PayHandler.callbackId = callbackId;
        }

        public static String check(WebView webView, String amount) {
            // An empty amount returns BridgeHelper's error object with errCode 2, as a string.
            return amount.isEmpty() ? BridgeHelper.buildError(2, "no amount").toString() : "ok";
        }
    }

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    List<String> urls = new ArrayList<>();
    /**
     * Overriding loadUrl captures each script the bridge sends instead of running it.
     */
    WebView webView = new WebView(activity) {
        @Override
        public void loadUrl(String url) {
            urls.add(url);
        }
    };

    @Test
    public void pageCallsRegisteredHandlers() throws Exception {
        JsBridge bridge = new JsBridge(webView);
        bridge.registerClass("mybridge", PayHandler.class);
        bridge.callHandler("pay", "{\"amount\":12}", "cb1");
        assertEquals(12, PayHandler.params.getInt("amount"));
        assertEquals("cb1", PayHandler.callbackId);
        assertEquals("ok", bridge.syn("check", "12"));
        assertEquals(2, new JSONObject(bridge.syn("check", "")).getInt("errCode"));
        // A name no registered method has yields errCode 100.
        assertEquals(100, new JSONObject(bridge.syn("missing")).getInt("errCode"));

        // BridgeHelper can itself be registered as a handler class, exposing readConfig.
        JsBridge config = new JsBridge(webView);
        config.registerClass("mybridge", BridgeHelper.class);
        assertEquals("OK", config.syn("readConfig", "payeco_tip_ensure"));
    }

    @Test
    public void nativeCallsPageFunctionsAndGetsCallbackResult() {
        JsBridge bridge = new JsBridge(webView);
        // The call is followed by a second script that sets funcs[3] to null. Strings are quoted
        // in the call, and numbers are not.
        bridge.callJsFunction("3", "a", 2);
        assertEquals("javascript:funcs[3](\"a\",2);", urls.get(0));
        assertEquals("javascript:funcs[3]=null;", urls.get(1));

        String[] result = {null};
        bridge.callJsWithCallback("askPin", "hint", r -> result[0] = r);
        String script = urls.get(2);
        assertTrue(script.startsWith("javascript:askPin(\"hint\",function(data){"));
        // Removing each kind of brace and comparing lengths checks that open and close braces are
        // equal in number.
        assertEquals(script.replace("{", "").length(), script.replace("}", "").length()); // braces closed
        // The callback id is the quoted text after jsCallBackToNative(data, in the generated
        // script.
        String id = script.replaceAll(".*jsCallBackToNative\\(data,'([^']+)'.*", "$1");
        bridge.jsCallBackToNative("1234", id);
        assertEquals("1234", result[0]);
    }
}
