package com.alipay.mobile.quinox.framemonitor.tool;

/**
 * Carries another thread's stack so it prints like an exception: the title, then one "at" line
 * per frame.
 */
public final class ThreadStackTrace extends Throwable {

    public ThreadStackTrace(String title, StackTraceElement[] trace) {
        super(title);
        // Replaces the frames of this constructor's own thread with the other thread's frames.
        setStackTrace(trace);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
