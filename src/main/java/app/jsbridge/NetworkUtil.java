package app.jsbridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network the device is on: the active network's ConnectivityManager.TYPE_* (0 mobile,
 * 1 Wi-Fi, ...), or NETWORK_NONE when it is not connected.
 */
public class NetworkUtil {
    public static final int NETWORK_NONE = -1;

    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns the raw system type, with -1 for no network. These values differ from
        // ad.util.network.NetworkType.
        return info != null && info.isConnected() ? info.getType() : NETWORK_NONE;
    }
}
