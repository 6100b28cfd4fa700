// Stand-in for the mPaaS Nebula container's H5Utils: main-thread posting and typed reads of page
// parameters.
package com.alipay.mobile.nebula.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

public class H5Utils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs now on the main thread, else posts it there. */
    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /** The value as text, or "" when the object or key is missing. */
    public static String getString(JSONObject object, String key) {
        String value = object == null ? null : object.getString(key);
        return value == null ? "" : value;
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean fallback) {
        return bundle == null ? fallback : bundle.getBoolean(key, fallback);
    }
}
