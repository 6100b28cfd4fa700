package com.alipay.mobile.quinox.framemonitor;

import com.alipay.mobile.quinox.framemonitor.tool.JerkLoopHolder;

public abstract class WatchdogBase  {

    /**
     * the schedule run.
     */
    public Runnable sampleTask = new Runnable() {
        @Override
        public final void run() {
            sample();
        }
    };

    /**
     * delay before the sample task runs
     */
    public long intervalMillis = 1000;

    /**
     * Pending runs are removed before posting, so at most one sampleTask is queued and each call
     * restarts the intervalMillis delay.
     */
    public void schedule() {
        JerkLoopHolder.getHandler().removeCallbacks(sampleTask);
        JerkLoopHolder.getHandler().postDelayed(sampleTask, intervalMillis);
    }

    public void cancel() {
        JerkLoopHolder.getHandler().removeCallbacks(sampleTask);
    }

    public abstract void sample();

}
