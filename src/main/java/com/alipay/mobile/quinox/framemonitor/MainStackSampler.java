/*
 * Periodically captures the main thread's stack trace as text, keyed by the wall-clock millisecond
 * of capture, and answers queries over a time window. doSample writes the map and the query
 * methods read it, all while holding the samples lock. findMostCommonStack picks the dominant
 * stack in a window and falls back to the latest one there. buildStackReport lists every sample in
 * the window with its time.
 */
package com.alipay.mobile.quinox.framemonitor;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.quinox.framemonitor.tool.BoundedLinkedHashMap;
import com.alipay.mobile.quinox.framemonitor.tool.ThreadStackTrace;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class MainStackSampler extends PeriodicSampler{
    /**
     * Keys are capture times, so a second sample in the same millisecond replaces the first; the
     * map is constructed with 10.
     */
    public final LinkedHashMap<Long, String> samples = new BoundedLinkedHashMap<Long, String>(10);

    public MainStackSampler() {
        super(222);
    }

    public final String buildStackReport( long startTimestamp,long endTimestamp){
        StringBuilder stringBuilder=new StringBuilder();
        synchronized (samples) {
            Set<Long> keys = samples.keySet();
            for (Long key : keys) {
                // Both ends of the window are inclusive here. Each matching entry becomes the
                // formatted time, " :", the stack and a blank line.
                if (startTimestamp <= key && key <= endTimestamp) {
                    stringBuilder.append(timeFormat.format(key));
                    stringBuilder.append(" :");
                    stringBuilder.append("\n");
                    stringBuilder.append(samples.get(key));
                    stringBuilder.append("\n");
                    stringBuilder.append("\n");
                }
            }
        }
        return stringBuilder.toString();
    }
    /**
     *  Returns the stack trace seen in more than 60% of the samples taken after
     *  startTimestamp and up to endTimestamp; otherwise falls back to the latest sample in range.
     */
    public final String findMostCommonStack( long startTimestamp, long endTimestamp) {
        String mostCommon = null;
        int mostCommonCount = 0;
        synchronized (samples) {
            Map<String, Integer> stackCounts = new LinkedHashMap<String, Integer>();
            int total = 0;
            for (Long timestamp:samples.keySet()) {
                // The start is exclusive here but inclusive in findStackInRange. A sample taken
                // exactly at startTimestamp is therefore never counted, yet it can still be
                // returned as the fallback.
                if (startTimestamp < timestamp && timestamp <= endTimestamp) {
                    ++total;
                    String stackTrace = samples.get(timestamp);
                    int countNew = stackCounts.containsKey(stackTrace) ? stackCounts.get(stackTrace) + 1 : 1;
                    stackCounts.put(stackTrace, countNew);
                }
            }
            for (Map.Entry<String, Integer> it : stackCounts.entrySet()) {
                int count = it.getValue();
                // Only a stack above 60% can pass, and at most one can. With 5 samples, 4
                // identical ones give 0.8 and win, while 3 give exactly 0.6 and fall back to the
                // latest sample.
                if (stackCounts.get(it.getKey()) >= mostCommonCount
                        && ((double) count / total > 0.6)) {
                    mostCommonCount = count;
                    mostCommon = it.getKey();
                }
            }
        }
        // No stack passed the threshold, including the case of no samples in range, where total
        // is 0 and no division occurs.
        if (mostCommonCount<=0){
            return findStackInRange(startTimestamp,endTimestamp);
        }else{
            return mostCommon;
        }
    }

    /**
     *  Returns the most recent stack trace sampled between startTimestamp and endTimestamp,
     *  or null if there is none.
     */
    private String findStackInRange(long startTimestamp, long endTimestamp) {
        Map.Entry<Long, String> result = null;
        synchronized (samples) {
            for (Map.Entry<Long, String> it : samples.entrySet()) {
                long it_time = it.getKey();
                if (startTimestamp <= it_time && it_time <= endTimestamp) {
                    // Picks the largest timestamp by comparison rather than relying on the map's
                    // iteration order.
                    if (result == null || result.getKey() < it_time) {
                        result = it;
                    }
                }
            }
        }

        return result != null ? result.getValue() : null;
    }

    @Override
    public final void doSample() {
        TraceLogger.d("JerkMonitor", "MainStackSampler.doSample");
        Thread mainThread = Looper.getMainLooper().getThread();
        ThreadStackTrace stackTrace = new ThreadStackTrace("MainThread Stack Trace", mainThread.getStackTrace());
        // The stack is wrapped in a ThreadStackTrace labeled "MainThread Stack Trace" so
        // Log.getStackTraceString can render it as text; an empty result is not stored.
        String trace = Log.getStackTraceString(stackTrace);
        if (!TextUtils.isEmpty(trace)) {
            synchronized (samples) {
                samples.put(System.currentTimeMillis(), trace);
            }
        }
    }
}
