package com.alipay.mobile.quinox.framemonitor;

import com.alipay.mobile.quinox.framemonitor.tool.JerkLoopHolder;

public abstract class WatchdogBase  {

    /**
     * the schedule run.
     */
    public Runnable timeoutTask = new Runnable() {
        @Override
        public final void run() {
            onTimeout();
        }
    };

    /**
     * delay before the timeout task runs
     */
    public long intervalMillis = 1000;

    /**
     * Pending runs are removed before posting, so at most one timeoutTask is queued and each call
     * restarts the intervalMillis delay.
     */
    public void schedule() {
        JerkLoopHolder.getHandler().removeCallbacks(timeoutTask);
        JerkLoopHolder.getHandler().postDelayed(timeoutTask, intervalMillis);
    }

    public void cancel() {
        JerkLoopHolder.getHandler().removeCallbacks(timeoutTask);
    }

    public abstract void onTimeout();

}
