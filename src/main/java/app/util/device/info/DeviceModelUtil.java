/*
 * Returns the device model name as the platform's build information reports it.
 */
package app.util.device.info;

import android.os.Build;

public class DeviceModelUtil {
    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
