/* Stand-in for the MiLink SDK's state observer type (Xiaomi's long-connection library, served by
 * no registry): hears each change of the channel's connection state. */
package com.mi.milink.sdk.client;

public abstract class MiLinkObserver {
    public static final int STATE_NOT_CONNECTED = 0;
    public static final int STATE_CONNECTED = 1;

    public abstract void onServerStateUpdate(int oldState, int newState);
}
