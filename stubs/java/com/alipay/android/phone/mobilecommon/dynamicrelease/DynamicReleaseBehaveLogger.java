// Stand-in for the mPaaS dynamic-release behaviour log: one logcat line per outcome under the tag
// "DynamicReleaseBehave".
package com.alipay.android.phone.mobilecommon.dynamicrelease;

import android.util.Log;

import java.util.Map;

public final class DynamicReleaseBehaveLogger {
    private static final String TAG = "DynamicReleaseBehave";

    public static void writeLog(String bizType, String resId, String resVersion, String resStatus, String stage, Throwable error, Map<String, String> params) {
        Log.i(TAG, bizType + "|" + resId + "@" + resVersion + "|" + resStatus + "|" + stage + "|" + error + "|" + params);
    }

    public static void writeDiffLog(String bizType, String resId, String resVersion, String resStatus, String code, Throwable error) {
        Log.i(TAG, bizType + "|" + resId + "@" + resVersion + "|" + resStatus + "|diff " + code + "|" + error);
    }
}
