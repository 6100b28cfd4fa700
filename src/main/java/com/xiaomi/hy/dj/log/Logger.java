/*
 * Wraps android.util.Log behind static per-level flags so that output can be switched off. The
 * flags are derived from enabled and logLevel at class load and again on each setEnabled call, and
 * each logging method checks only its own flag. Error output depends on errorEnabled alone, which
 * starts true and is not changed by setEnabled.
 */
package com.xiaomi.hy.dj.log;

import android.util.Log;

public class Logger {
    public static final int LEVEL_VERBOSE = 0x01;
    public static final int LEVEL_INFO = 0x02;
    public static final int LEVEL_WARN = 0x03;
    public static final int LEVEL_ERROR = 0x04;
    public static final int LEVEL_ASSERT = 0x05;

    public static boolean enabled = false;
    /**
     * Lower values let more through. Example: at 3 (LEVEL_WARN), verbose (3 < 2) and debug (3 < 3)
     * are off, while info (3 < 4) and warn (3 < 5) are on.
     */
    public static int logLevel = LEVEL_VERBOSE;

    public static boolean verboseEnabled = enabled && logLevel < LEVEL_INFO;
    /**
     * There is no debug level constant; debug passes only at levels 1 and 2.
     */
    public static boolean debugEnabled = enabled && logLevel < LEVEL_WARN;
    public static boolean infoEnabled = enabled && logLevel < LEVEL_ERROR;
    public static boolean warnEnabled = enabled && logLevel < LEVEL_ASSERT;
    public static boolean errorEnabled = true;

    public static void setEnabled(boolean enable) {
        // Assigning logLevel directly does not refresh the derived flags; they are recomputed only
        // here.
        enabled = enable;
        verboseEnabled = enabled && logLevel < LEVEL_INFO;
        debugEnabled = enabled && logLevel < LEVEL_WARN;
        infoEnabled = enabled && logLevel < LEVEL_ERROR;
        warnEnabled = enabled && logLevel < LEVEL_ASSERT;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void verbose(String tag, String message) {
        if (!verboseEnabled) {
            return;
        }
        // Concatenating an empty string turns a null message into the text null before it reaches
        // Log.
        Log.v(tag, message + "");
    }

    public static void debug(String tag, String message) {
        if (!debugEnabled) {
            return;
        }
        Log.d(tag, message + "");
    }

    public static void debug(String tag, String message, Throwable t) {
        if (!debugEnabled) {
            return;
        }
        Log.d(tag, message + "", t);
    }

    public static void info(String tag, String message) {
        if (!infoEnabled) {
            return;
        }
        Log.i(tag, message + "");
    }

    public static void warn(String tag, String message) {
        if (!warnEnabled) {
            return;
        }
        Log.w(tag, message + "");
    }

    public static void error(String tag, String message) {
        if (!errorEnabled) {
            return;
        }
        Log.e(tag, message + "");
    }

    public static void verbose(String tag, String message, Throwable t) {
        if (!verboseEnabled) {
            return;
        }
        Log.v(tag, message + "", t);
    }

    public static void info(String tag, String message, Throwable t) {
        if (!infoEnabled) {
            return;
        }
        Log.i(tag, message + "", t);
    }

    public static void warn(String tag, String message, Throwable t) {
        if (!warnEnabled) {
            return;
        }
        Log.w(tag, message + "", t);
    }

    public static void error(String tag, String message, Throwable t) {
        if(!errorEnabled) {
            return;
        }
        Log.e(tag, message + "", t);
    }

    /**
     * This prints to standard error through Throwable.printStackTrace rather than through Log, and
     * a null throwable is ignored.
     */
    public static void printStackTrace(Throwable t) {
        if(!errorEnabled) {
            return;
        }

        if (t != null){
            t.printStackTrace();
        }
    }

    /**
     * Always logs at error level under the tag Logger, so it is shown even when setEnabled(false)
     * has been called.
     */
    public static void logWithDefaultTag(String message) {
        error("Logger", message);
    }
}
