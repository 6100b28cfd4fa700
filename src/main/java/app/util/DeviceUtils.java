/*
 * Small platform helpers: a main-thread check and a throwable's full stack trace as one string.
 */
package app.util;

import android.os.Looper;
import android.util.Log;

public class DeviceUtils
{
    public static boolean isMainThread()
    {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getStackTraceString(Throwable throwable)
    {
        return Log.getStackTraceString(throwable);
    }
}
