package com.xiaomi.hy.dj.init;

/** MiLink gave no answer; HTTP follows. */
public class InitEmptyRunnable extends InitFinishRunnable {
    public InitEmptyRunnable(SdkInitTask task) {
        // Only the logged step differs; the callback hears nothing.
        super(task, "MiLink gave no answer");
    }
}
