// Stand-in for the mPaaS dynamic-release NetworkTypeUtil: a resource's network type is "wifi" for
// Wi-Fi only, anything else for any network.
package com.alipay.android.phone.mobilecommon.dynamicrelease.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkTypeUtil {

    public static boolean isWifiNetworkType(String networkType) {
        return "wifi".equalsIgnoreCase(networkType);
    }

    public static boolean isNetworkTypeMatch(Context context, String networkType) {
        if (!isWifiNetworkType(networkType)) {
            return true;
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
