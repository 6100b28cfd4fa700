package ad.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * SDK settings kept from AdSdk.init: the application context, app id, test mode, and the base URL
 * of the ad server that AdFetcher asks.
 */
public class AdSdkConfig {
    private static Context context;
    private static String appId;
    private static boolean testMode;
    private static String serverUrl;
    private static Handler mainHandler;

    public static void init(Context context, String appId) {
        // Only the application context is kept, so no activity is held in this static field.
        AdSdkConfig.context = context.getApplicationContext();
        AdSdkConfig.appId = appId;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() { return context; }
    public static String getAppId() { return appId; }

    /**
     * Sent to the ad server as test=1 or test=0.
     */
    public static void setTestMode(boolean isTest) { testMode = isTest; }
    public static boolean isTestMode() { return testMode; }

    public static void setLogEnabled(boolean enabled) {
        AppLog.setDebugEnabled(enabled);
    }

    /** Base URL of the ad server, for example http://127.0.0.1:8080 */
    public static void setServerUrl(String url) { serverUrl = url; }
    /**
     * Null before setServerUrl. AdFetcher appends "/ad" directly, so a trailing slash gives
     * "//ad".
     */
    public static String getServerUrl() { return serverUrl; }

    public static Handler getMainHandler() { return mainHandler; }

    /** The SDK's timers touch views, so they run on the main thread too. */
    public static Handler getHandler() { return mainHandler; }
}
