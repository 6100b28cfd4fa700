package com.xiaomi.hy.dj;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import cn.com.wali.basetool.WaliPreference;
import cn.com.wali.basetool.utils.MD5;

import com.xiaomi.gamecenter.sdk.utils.UpdaterUtils;
import com.xiaomi.hy.dj.init.SdkInitTask;

/**
 * Entry of the game SDK: the game's Application starts the account init here; its main activity
 * tells it when it is created and destroyed.
 */
public class HyDJ {
    /** The channel this game ships in, as the page's user agent names it. */
    private static final String CHANNEL = "xiaomi";

    /**
     * Created eagerly at class load, so getInstance needs no lock.
     */
    private static final HyDJ INSTANCE = new HyDJ();

    /** Never null, also while init runs or after it failed. */
    public static HyDJ getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the account init on a worker thread; the callback hears the result on the main
     * thread.
     */
    public static void init(Application app, String appId, String appKey, InitCallback callback) {
        WaliPreference.init(app);
        String imei = null;
        try {
            imei = UpdaterUtils.getDeviceID(app);
        } catch (RuntimeException e) {
            // READ_PHONE_STATE not granted (yet): the request goes without the IMEI.
        }
        // A missing or empty IMEI sends no hash rather than the MD5 of nothing.
        String imeiMd5 = TextUtils.isEmpty(imei) ? null : MD5.getMD5(imei.getBytes());
        SdkInitTask task = new SdkInitTask(app, CHANNEL, appId, appKey, app.getPackageName(), imei, null, null,
                UpdaterUtils.getDeviceAgent(app), null, null, imeiMd5, callback);
        // Runs off the caller's thread because init does network I/O; each call starts its own
        // thread, so two calls run two inits.
        new Thread(task, "HyDJ-init").start();
    }

    public void onMainActivityCreate(Activity activity) {
    }

    public void onMainActivityDestory(Activity activity) {
    }
}
