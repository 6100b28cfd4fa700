/*
 * Reads the device model from Build.MODEL.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.os.Build;

public class MiUtils {
    /** The device's model. */
    public static String getDeviceName() {
        return Build.MODEL;
    }
}
