/*
 * Sorts the active connection into a NetworkType value: none, Wi-Fi, LTE as 4G, or other mobile.
 */
package ad.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        // Any connected network counts, Wi-Fi or mobile.
        return getNetworkType(context) != NetworkType.NETWORK_NONE.value();
    }

    public static boolean isNetworkType(Context context, int type) {
        return getNetworkType(context) == type;
    }

    /** One of the NetworkType values. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NONE.value();
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI.value();
        }
        // Every connected network that is not Wi-Fi lands here, so ethernet also reports as
        // mobile. Only subtype LTE gives 4 (4G); anything else, such as 3G, gives 2.
        return info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE ? NetworkType.NETWORK_4G.value() : NetworkType.NETWORK_MOBILE.value();
    }
}
