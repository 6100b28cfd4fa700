package com.xiaomi.hy.dj.milink;

import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.client.IEventListener;
import com.xiaomi.hy.dj.log.Logger;

/** Logs the packets the channel could not deliver; their senders get null and fall back. */
public class MiLinkEventListener implements IEventListener {
    private final MiLinkManager manager;

    public MiLinkEventListener(MiLinkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEventSendFailed(PacketData packet, String reason) {
        // Only logs; the ready flag shows the channel's state at the time of the failure.
        Logger.warn(MiLinkManager.TAG, packet.getCommand() + " failed (" + reason + "), ready "
                + manager.isReady());
    }
}
