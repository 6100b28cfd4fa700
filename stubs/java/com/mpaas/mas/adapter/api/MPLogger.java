// Stand-in for the mPaaS MAS logging adapter's MPLogger: writes to logcat.
package com.mpaas.mas.adapter.api;

import android.util.Log;

public class MPLogger {
    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
