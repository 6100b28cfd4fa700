/*
 * Starts a single background HandlerThread when the class is first loaded and hands out a Handler
 * bound to its looper, so callers can post work off the UI thread.
 */
package com.alipay.mobile.quinox.framemonitor.tool;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * provide a dedicated thread to perform none ui jobs
 */
public final class JerkLoopHolder {
    /**
     * Created during class initialisation, so the thread is running before getHandler first
     * returns.
     */
    public static HandlerThreadLoop jerkLoop = new HandlerThreadLoop("quinox-jerk-loop");

    public static Handler getHandler() {
        return jerkLoop.getHandler();
    }

    public static final class HandlerThreadLoop {
        public Handler handler = null;

        public HandlerThreadLoop(String name) {
            HandlerThread handlerThread = new HandlerThread("Monitor-" + name);
            handlerThread.start();
            // getLooper blocks until the new thread has prepared its looper, so the handler is
            // never built on a null looper.
            handler = new Handler(handlerThread.getLooper());
        }

        public final Handler getHandler() {
            return handler;
        }

    }
}
