/*
 * Static logger over android.util.Log that filters by a numeric level and builds a composite tag.
 * Each log method compares logLevel with its own threshold (error 0, warn 1, info 2, debug 3) and
 * builds its tag through buildTag. Plain messages go through writeChunks, while the throwable
 * variants log one combined string with the IP addresses masked. logLevel starts at 1, so only
 * errors and warnings appear until setDebugEnabled(true) raises it to 1000.
 */
package ad.util;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

public class AppLog {
    public static String logName;
    public static int logLevel;
    public static String customTag;
    public volatile static String subTag;
    public static long mainThreadId;

    static {
        logLevel = 1;

        // Captured once at class load so that getThreadIdentifier can recognise the main thread by
        // its id.
        mainThreadId = Looper.getMainLooper().getThread().getId();

        logName = "zeus";
    }

    /**
     * The tag is logName-tag-, then customTag- and [subTag]- when each is set, then [thread]; tag
     * "MimoAdInvoker" on the main thread with neither set gives "zeus-MimoAdInvoker-[Main]".
     */
    public static String buildTag(String tag) {
        String threadName = getThreadIdentifier();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(logName).append("-").append(tag).append("-");

        if (!TextUtils.isEmpty(customTag)) {
            stringBuilder.append(customTag).append("-");
        }

        if (!TextUtils.isEmpty(subTag)) {
            stringBuilder.append("[").append(subTag).append("]").append("-");
        }

        stringBuilder.append("[").append(threadName).append("]");

        return stringBuilder.toString();
    }

    private static String getThreadIdentifier() {
        if (mainThreadId == Thread.currentThread().getId()) {
            return "Main";
        } else {
            // Other threads are shown by name, or by numeric id when the name is empty.
            if (TextUtils.isEmpty(Thread.currentThread().getName())) {
                return String.valueOf(Thread.currentThread().getId());
            }

            return Thread.currentThread().getName();
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        // 1000 is above every threshold used here, so all levels log; 1 keeps only error and warn.
        logLevel = enabled ? 1000 : 1;
    }

    public static void debug(String tag, String msg) {
        if (logLevel >= 3) {
            writeChunks(buildTag(tag), msg, 3);
        }
    }

    public static void debugWithThrowable(String tag, String msg, Throwable throwable) {
        if (logLevel >= 3) {
            Log.d(buildTag(tag), formatWithStackTrace(msg, throwable));
        }
    }

    // 堆栈中的IP地址会被屏蔽
    public static String formatWithStackTrace(String msg, Throwable throwable) {
        // Only the stack-trace text is masked; msg itself is logged unchanged.
        return msg + "\n" + Patterns.IP_ADDRESS.matcher(Log.getStackTraceString(throwable)).replaceAll(
                "*.*.*.*");
    }

    public static void debugObjects(String tag, Object... objects) {
        // Objects are concatenated with no separator and nulls are skipped; the string is built
        // only when debug would actually log it.
        if (logLevel >= 3 && objects != null) {
            StringBuilder builder = new StringBuilder();

            for (Object obj : objects) {
                if (obj != null) {
                    builder.append(obj.toString());
                }
            }

            debug(tag, builder.toString());
        }
    }

    public static void error(String tag, String msg) {
        if (logLevel >= 0) {
            writeChunks(buildTag(tag), msg, 0);
        }
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        if (logLevel >= 0) {
            Log.e(buildTag(tag), formatWithStackTrace(msg, throwable));
        }
    }

    public static void warn(String tag, String msg) {
        if (logLevel >= 1) {
            writeChunks(buildTag(tag), msg, 1);
        }
    }

    public static void warnWithThrowable(String tag, String msg, Throwable throwable) {
        if (logLevel >= 1) {
            Log.w(buildTag(tag), formatWithStackTrace(msg, throwable));
        }
    }

    public static void info(String tag, String msg) {
        if (logLevel >= 2) {
            writeChunks(buildTag(tag), msg, 2);
        }
    }

    public static void infoWithThrowable(String tag, String msg, Throwable throwable) {
        if (logLevel >= 2) {
            Log.i(buildTag(tag), formatWithStackTrace(msg, throwable));
        }
    }

    // 按3000字符分段输出，level: 0 error, 1 warn, 2 info, 3 debug, 4 verbose
    public static void writeChunks(String tag, String msg, int level) {
        final int pageSize = 3000;

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // end counts whole pages, and the loop runs once more to take the remainder: 6500
        // characters give end 2 and chunks 0-3000, 3000-6000 and 6000-6500, while exactly 6000
        // makes the last pass have start equal to stop, so it is skipped.
        int end = msg.length() / pageSize;
        for (int ix = 0; ix <= end; ix++) {
            int start = ix * pageSize;
            int stop = Math.min(msg.length(), (ix + 1) * pageSize);
            if (start < stop) {
                String msgChunk = msg.substring(start, stop);
                // A level outside 0 to 4 writes nothing.
                switch (level) {
                    case 0:
                        Log.e(tag, msgChunk);
                        break;
                    case 1:
                        Log.w(tag, msgChunk);
                        break;
                    case 2:
                        Log.i(tag, msgChunk);
                        break;
                    case 3:
                        Log.d(tag, msgChunk);
                        break;
                    case 4:
                        Log.v(tag, msgChunk);
                        break;
                }
            }
        }
    }
}
