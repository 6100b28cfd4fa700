// Stand-in for the mPaaS Quinox framework's trace logger: writes to logcat through the Quinox log.
package com.alipay.mobile.quinox.utils;

import com.alipay.mobile.quinox.log.Log;

public final class TraceLogger {
    public static void v(String tag, String msg) { android.util.Log.v(tag, msg); }
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void w(String tag, Throwable t) { Log.w(tag, t); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
    public static void e(String tag, Throwable t) { Log.e(tag, "", t); }
    public static void e(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
}
