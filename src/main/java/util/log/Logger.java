package util.log;

import android.util.Log;

/**
 * The game's log. Nothing is printed until a Printer is set; text with arguments is formatted
 * with String.format.
 */
public class Logger {
    public static Printer printer;

    public static void setPrinter(Printer printer) {
        Logger.printer = printer;
    }

    public static void log(String message) {
        if (printer != null) {
            printer.print(message);
        }
    }

    /**
     * A lone message takes the overload above, so a '%' in it prints as is.
     */
    public static void log(String format, Object... args) {
        if (printer != null) {
            // Nothing is formatted while no printer is set.
            printer.print(String.format(format, args));
        }
    }

    /**
     * Prints to logcat.
     */
    public static class Printer {
        public void print(String message) {
            Log.d("minigame", message);
        }
    }
}
