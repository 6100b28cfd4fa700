package com.xiaomi.hy.dj.init;

/** MiLink init failed; HTTP follows. */
public class InitErrorRunnable extends InitFinishRunnable {
    public InitErrorRunnable(SdkInitTask task) {
        // The text only goes to the debug log.
        super(task, "MiLink init failed");
    }
}
