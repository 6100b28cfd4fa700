// Stand-in for the mPaaS Quinox framework's LogUtil: writes to logcat.
package com.alipay.mobile.quinox.utils;

public final class LogUtil {
    public static void d(String tag, String msg) { android.util.Log.d(tag, msg); }
}
