package app.log;

import android.util.Log;

/**
 * Logcat output of the web container glue. Text with arguments is formatted with String.format;
 * text without them is printed as is, so it may hold '%'.
 */
public class Logger {
    /**
     * Every call logs under this one tag.
     */
    public static final String TAG = "minigame";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    /**
     * Always goes through String.format, so a literal '%' must be written "%%".
     */
    public static void info(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void error(Throwable t, String message) {
        Log.e(TAG, message, t);
    }
}
