/*
 * Subclasses put their work in execute. run is final, so the try/catch cannot be skipped, and any
 * Exception is logged with the tag and message given at construction.
 */
package ad.sdk.core.base.common.util.task;

import ad.util.AppLog;

/**
 * Runnable whose failures are logged under its tag instead of thrown.
 */
public abstract class NamedRunnable implements Runnable {
    private final String tag;
    private final String errorMessage;

    public NamedRunnable(String tag, String errorMessage) {
        this.tag = tag;
        this.errorMessage = errorMessage;
    }

    public abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            // Only Exception is caught; an Error thrown by execute still leaves run.
            AppLog.errorWithThrowable(tag, errorMessage, e);
        }
    }
}
