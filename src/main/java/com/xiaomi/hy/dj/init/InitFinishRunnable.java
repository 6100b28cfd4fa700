package com.xiaomi.hy.dj.init;

import com.xiaomi.hy.dj.log.Logger;

/**
 * Logs a step of the MiLink init. The callback hears nothing from it: after the not-ready, empty
 * and error steps HTTP follows and answers.
 */
public class InitFinishRunnable implements Runnable {
    private final SdkInitTask task;
    private final String step;

    public InitFinishRunnable(SdkInitTask task) {
        this(task, "MiLink init finished");
    }

    /**
     * Subclasses choose only the step text; run is shared.
     */
    protected InitFinishRunnable(SdkInitTask task, String step) {
        this.task = task;
        this.step = step;
    }

    @Override
    public void run() {
        // Printed only while debug output is on.
        Logger.debug("MiDJSdk", step + ": " + task.devAppId);
    }
}
