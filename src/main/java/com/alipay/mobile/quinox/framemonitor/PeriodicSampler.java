/*
 * Runs a subclass's doSample repeatedly on the handler from JerkLoopHolder. start sets running and
 * posts sampleTask after intervalMillis; each run samples, logs its cost and re-posts itself while
 * running is still true. stop clears the flag and removes any pending post.
 */
package com.alipay.mobile.quinox.framemonitor;

import android.os.SystemClock;

import androidx.annotation.CallSuper;

import com.alipay.mobile.quinox.framemonitor.tool.JerkLoopHolder;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 周期性的按一定间隔进行采样。采样间隔可自定义，默认 1000ms。
 * <p>
 * 具体采样逻辑由子类实现。
 */
public abstract class PeriodicSampler {
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * A run already in progress when stop is called finishes its sample but does not re-post.
     */
    public AtomicBoolean running = new AtomicBoolean(false);

    public long intervalMillis;

    public PeriodicSampler(long interval) {
        // Only exactly 0 becomes 1000; any other value is kept.
        if (0 == interval) {
            interval = 1000;
        }
        intervalMillis = interval;
        TraceLogger.d("JerkMonitor", getClass().getSimpleName() + " sample interval: " + intervalMillis);
    }

    public Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            long start = SystemClock.elapsedRealtime();
            doSample();
            long delta = SystemClock.elapsedRealtime() - start;
            TraceLogger.d("JerkMonitor", PeriodicSampler.this.getClass().getName() + ".doSample cost " + delta);

            // Re-posted after sampling, so ticks are interval plus doSample cost apart, e.g. 222
            // ms plus 30 ms of work gives about 252 ms; removing first keeps one pending copy.
            if (running.get()) {
                JerkLoopHolder.getHandler().removeCallbacks(sampleTask);
                JerkLoopHolder.getHandler().postDelayed(sampleTask, intervalMillis);
            }
        }
    };

    @CallSuper
    public void start() {
        if (running.get()) {
            return;
        }
        running.set(true);
        JerkLoopHolder.getHandler().removeCallbacks(sampleTask);
        JerkLoopHolder.getHandler().postDelayed(sampleTask, intervalMillis);
    }

    public void stop() {
        if (!running.get()) {
            return;
        }
        running.set(false);
        JerkLoopHolder.getHandler().removeCallbacks(sampleTask);
    }

    /*
     * 执行具体采样工作
     */
    public abstract void doSample();
}
