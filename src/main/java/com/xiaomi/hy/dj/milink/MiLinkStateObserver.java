package com.xiaomi.hy.dj.milink;

import com.mi.milink.sdk.client.MiLinkObserver;
import com.xiaomi.hy.dj.log.Logger;

/**
 * Keeps MiLinkManager's ready flag with the channel's state, and wakes the thread waiting for the
 * channel once it is connected.
 */
public class MiLinkStateObserver extends MiLinkObserver {
    private final MiLinkManager manager;

    public MiLinkStateObserver(MiLinkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServerStateUpdate(int oldState, int newState) {
        Logger.debug(MiLinkManager.TAG, "state " + oldState + " -> " + newState + " after "
                + (System.currentTimeMillis() - manager.createTime) + " ms");
        // Any state but STATE_CONNECTED clears ready; waiters are woken only when setReady returns
        // true.
        if (MiLinkManager.setReady(manager, newState == STATE_CONNECTED)) {
            byte[] lock = manager.lock;
            // notifyAll must hold the monitor of the same lock the waiter waits on, or it throws.
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
}
