/*
 * Writes debug and error messages to logcat only when the static debugEnabled flag is on and the
 * platform reports the tag loggable at that level. The flag starts false until
 * setDebugEnabled(true) is called.
 */
package app.util;

import android.util.Log;

public class Logger
{
    public static boolean debugEnabled;

    public static void logDebug(String msg)
    {
        if (debugEnabled
                && Log.isLoggable("payeco_d", Log.DEBUG))
        {
            Log.d("payeco_d", msg);
        }
    }

    public static void logError( String msg )
    {
        if( debugEnabled
                && Log.isLoggable("payeco_e", Log.ERROR) )
        {
            Log.e("payeco_e",msg);
        }
    }

    public static void setDebugEnabled(boolean enable)
    {
        debugEnabled = enable;
    }
}
