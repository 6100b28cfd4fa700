/*
 * Sets up process-wide services when the app process starts: the script bridge is registered in
 * attachBaseContext, and onCreate then starts Sentry error reporting, the UC web view, a receiver
 * for Wi-Fi and connectivity broadcasts, the logger's printer, a launch event and the HyDJ SDK.
 * Its only link to the running screen is the static MainActivity.instance, which onLowMemory
 * checks for null before passing a memory warning to the page script.
 */
package com.prilarel.minigame;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.InitCallback;

import app.jsbridge.UcWebHelper;
import app.jsbridge.core.DeviceIdUtil;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

import util.log.Logger;

public class Application extends android.app.Application {
    /**
     * Where error reports go; a run on this machine points it at a stand-in.
     */
    public static String sentryDsn = "https://YOUR_SENTRY_KEY@sentry.example/14";

    @Override
    public void attachBaseContext(Context base) {
        // super runs first so this object already has its base context when it is handed to
        // registerJsBridge.
        super.attachBaseContext(base);
        UcWebHelper.registerJsBridge(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context ctx = getApplicationContext();
        // Started first in onCreate so that the later setup steps already run with error reporting
        // in place.
        Sentry.init(
                sentryDsn,
                new AndroidSentryClientFactory(ctx));

        UcWebHelper.initUcWebView(this);

        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        statusFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        statusFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Registered on the application rather than an activity, so it keeps receiving the three
        // actions above whether or not a screen is open.
        NetworkStatusReceiver receiver = new NetworkStatusReceiver();
        registerReceiver(receiver, statusFilter);
        Logger.setPrinter(new Logger.Printer());
        DeviceIdUtil.trackEvent(this, "appLaunch");
        // Both outcomes are only logged, and the failure text is not included; startup goes on
        // either way.
        HyDJ.init(this, "YOUR_XIAOMI_APP_ID",
                "YOUR_XIAOMI_APP_KEY", new InitCallback() {
                    @Override
                    public void onInitCompleted() {
                        Logger.log("[xiaomi]HyDJ onInitCompleted...");
                    }

                    @Override
                    public void onInitFail(String s) {
                        Logger.log("[xiaomi]HyDJ onInitFail...");
                    }
                });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (MainActivity.instance != null) {
            // Calls window.wkbridge.didReceiveMemoryWarning("onLowMemory") in the page and mirrors
            // the call to jsCallbackTarget.
            MainActivity.instance.invokeJsWithParam("didReceiveMemoryWarning", "onLowMemory");
        }
    }
}
