package com.xiaomi.hy.dj.init;

/** MiLink channel not ready; HTTP follows. */
public class InitNotReadyRunnable extends InitFinishRunnable {
    public InitNotReadyRunnable(SdkInitTask task) {
        // Logged like the other steps; HTTP then answers the callback.
        super(task, "MiLink channel not ready");
    }
}
