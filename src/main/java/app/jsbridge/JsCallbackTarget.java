package app.jsbridge;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.prilarel.minigame.MainActivity;

/**
 * The page's way to GameBridge, as an H5 plugin: each action in APIs is a GameBridge method,
 * whose arguments the page passes by their names. Answers and events go back to the page with
 * invokeCallback, as the page event named func with {data}.
 */
public class JsCallbackTarget extends H5SimplePlugin {
    /**
     * The container delivers only the actions listed here, so a new case in handleEvent also needs
     * its name added.
     */
    public static String[] APIs = {
            "playSound", "playMusic", "resumeMusic", "pauseMusic", "stopMusic",
            "loadBuAd", "playBuAd", "showInterstitialAd",
            "getSystemInfo", "login", "share", "openUrl",
            "setTips", "setFontColor", "loading", "showTextInfo", "bgColor", "hideSplash",
            "scheduleNotification", "clearNotifications",
    };

    /**
     * The live page, from its latest call. The container creates its own instance of this
     * plugin, so the one the activity holds reaches the page through here.
     */
    public static H5BridgeContext page;

    @Override
    public void onPrepare(H5EventFilter filter) {
        for (String api : APIs) {
            filter.addAction(api);
        }
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        // Stored before the activity check, so later callbacks reach the page that called last
        // even when that call was refused.
        page = context;
        // Returning false leaves the action unhandled while the activity is gone.
        if (MainActivity.instance == null) {
            return false;
        }
        GameBridge bridge = MainActivity.instance.jsBridge;
        // A missing key gives null for a string, and 0 or false for the typed getters.
        JSONObject p = event.getParam();
        switch (event.getAction()) {
            case "playSound": bridge.playSound(p.getString("soundName"), p.getIntValue("loop")); break;
            case "playMusic": bridge.playMusic(p.getString("musicName"), p.getIntValue("loop")); break;
            case "resumeMusic": bridge.resumeMusic(); break;
            case "pauseMusic": bridge.pauseMusic(); break;
            case "stopMusic": bridge.stopMusic(); break;
            case "loadBuAd": bridge.loadBuAd(p.getString("type"), p.getString("id")); break;
            case "playBuAd": bridge.playBuAd(p.getString("type"), p.getString("id")); break;
            case "showInterstitialAd": bridge.showInterstitialAd(); break;
            case "getSystemInfo": bridge.getSystemInfo(); break;
            case "login": bridge.login(); break;
            case "share": bridge.share(p.getString("title"), p.getString("image"), p.getString("query")); break;
            case "openUrl": bridge.openUrl(p.getString("url")); break;
            case "setTips": bridge.setTips(p.getString("word")); break;
            case "setFontColor": bridge.setFontColor(p.getString("color")); break;
            case "loading": bridge.loading(p.getDoubleValue("percent")); break;
            case "showTextInfo": bridge.showTextInfo(p.getBooleanValue("isShow")); break;
            case "bgColor": bridge.bgColor(p.getString("color")); break;
            case "hideSplash": bridge.hideSplash(); break;
            case "scheduleNotification": bridge.scheduleNotification(p.getLongValue("timestamp"), p.getString("title"), p.getString("body")); break;
            case "clearNotifications": bridge.clearNotifications(); break;
            // Actions the switch does not know are reported as unhandled.
            default: return false;
        }
        // True only means the call was handed to GameBridge. Any answer comes later through
        // invokeCallback.
        return true;
    }

    /**
     * Sends func with data to the page, from any thread; before the page's first call there is
     * no page to reach, and it is dropped.
     */
    public void invokeCallback(String func, String data) {
        // Read once into a local, so a call from another thread cannot see page change between the
        // check and the send.
        H5BridgeContext context = page;
        if (context != null) {
            JSONObject param = new JSONObject();
            param.put("data", data);
            context.sendToWeb(func, param, null);
        }
    }
}
