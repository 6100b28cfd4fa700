/*
 * Passes each network broadcast to the live MainActivity, and ignores it when no activity instance
 * exists.
 */
package com.prilarel.minigame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (MainActivity.instance != null) {
            MainActivity.instance.onNetworkStatusChanged();
        }
    }
}
