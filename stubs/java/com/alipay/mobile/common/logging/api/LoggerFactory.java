// Stand-in for the mPaaS logging (MAS) LoggerFactory: the monitor and trace loggers write to logcat,
// a monitor report as one line "bizType|subName|failCode|ext" under the tag "MonitorLogger".
package com.alipay.mobile.common.logging.api;

import android.util.Log;

import java.util.Map;

public final class LoggerFactory {
    private static final MonitorLogger MONITOR = new MonitorLogger();
    private static final TraceLogger TRACE = new TraceLogger();

    public static MonitorLogger getMonitorLogger() {
        return MONITOR;
    }

    public static TraceLogger getTraceLogger() {
        return TRACE;
    }

    public static final class MonitorLogger {
        public void mtBizReport(String bizType, String subName, String failCode, Map<String, String> ext) {
            Log.i("MonitorLogger", bizType + "|" + subName + "|" + failCode + "|" + ext);
        }
    }

    public static final class TraceLogger {
        public void debug(String tag, String msg) { Log.d(tag, msg); }
        public void info(String tag, String msg) { Log.i(tag, msg); }
        public void warn(String tag, String msg) { Log.w(tag, msg); }
        public void error(String tag, String msg) { Log.e(tag, msg); }
        public void error(String tag, Throwable t) { Log.e(tag, "", t); }
    }
}
