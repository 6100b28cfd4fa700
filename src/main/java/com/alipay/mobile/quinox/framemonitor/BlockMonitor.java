/*
 * When onTimeout runs, logs the timeout and, if a listener is set, passes it lastBlockTime and the
 * current wall-clock time, then logs how many milliseconds that call took.
 */
package com.alipay.mobile.quinox.framemonitor;

import android.os.SystemClock;

import com.alipay.mobile.quinox.utils.TraceLogger;

/**
 * 超时时通知卡顿事件，并记录通知耗时。
 */
public final class BlockMonitor extends WatchdogBase {
    public long lastBlockTime = 0;
    public BlockListener listener;

    public BlockMonitor(BlockListener listener) {
        this.listener = listener;
        TraceLogger.d("JerkMonitor", "ANR timeout threshold: 1000");
    }

    @Override
    public final void onTimeout() {
        TraceLogger.i("JerkMonitor", "timeout");
        if (listener != null) {
            // Elapsed realtime is monotonic, so the logged cost is not skewed by wall-clock
            // changes.
            long start = SystemClock.elapsedRealtime();
            listener.reportJerk(lastBlockTime, System.currentTimeMillis());
            TraceLogger.d("JerkMonitor", "notifyBlockEvent cost time: " + (SystemClock.elapsedRealtime() - start));
        }
    }
}
