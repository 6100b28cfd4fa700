/*
 * Every 444 ms, through PeriodicSampler, captures the stack of every live thread as one text dump
 * and keeps it under its wall-clock time in a BoundedLinkedHashMap built with 3. findSample
 * returns the newest dump taken within a time range, and both writing and reading lock the map.
 */
package com.alipay.mobile.quinox.framemonitor;

import android.text.TextUtils;

import com.alipay.mobile.quinox.framemonitor.tool.BoundedLinkedHashMap;
import com.alipay.mobile.quinox.framemonitor.tool.ThreadStackTrace;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 记录每个线程的堆栈信息
 */
public final class ThreadDumpSampler extends PeriodicSampler {
    public final LinkedHashMap<Long, String> samples;

    public ThreadDumpSampler() {
        super(444);
        samples = new BoundedLinkedHashMap<>(3);
    }

    @Override
    public final void doSample() {
        // Null (the whole dump failed) or empty dumps are skipped, so no timestamp is recorded for
        // that tick.
        String dump = dumpAllThreads();
        if (TextUtils.isEmpty(dump)) {
            return;
        }
        synchronized (samples) {
            samples.put(System.currentTimeMillis(), dump);
        }
    }

    /**
     * Output is a ThreadCount line, then for each thread a title with tid and ThreadName printed
     * through ThreadStackTrace; a thread that fails to print gets a one-line note instead, and any
     * other failure returns null.
     */
    public static String dumpAllThreads() {
        try {
            StringWriter buffer = new StringWriter();
            PrintWriter writer = new PrintWriter(buffer);

            Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
            writer.print("ThreadCount: ");
            writer.println(map.size());
            for (Map.Entry<Thread, StackTraceElement[]> entry : map.entrySet()) {
                try {
                    Thread thread = entry.getKey();
                    StackTraceElement[] element = entry.getValue();
                    String title = "tid=" + thread.getId() + ", ThreadName=" + thread.getName();
                    ThreadStackTrace stackTrace = new ThreadStackTrace(title, element);
                    stackTrace.printStackTrace(writer);
                } catch (Throwable ex) {
                    writer.println("fail to dump thread: " + entry.getKey());
                    TraceLogger.e("AllThreadsSampler", "getThreadsStackTrace", ex);
                }
                // Printed even after a failed thread, so entries stay separated.
                writer.println();
            }

            writer.flush();
            return buffer.toString();
        } catch (Throwable e) {
            TraceLogger.e("AllThreadsSampler", "getThreadsStackTrace", e);
        }
        return null;
    }

    /**
     * 查询指定时间段内最新的采样。
     *
     * @param start 开始时间
     * @param end   结束时间
     * @return 如果未找到，返回 null
     */
    public final String findSample(long start, long end) {
        Map.Entry<Long, String> founded = null;
        synchronized (samples) {
            // Scans every entry and keeps the largest timestamp instead of relying on map order;
            // both bounds are inclusive, e.g. dumps at 1000, 1444 and 1888 with range 1000 to 1500
            // return the 1444 dump.
            for (Map.Entry<Long, String> sample : samples.entrySet()) {
                long timestamp = sample.getKey();
                if (start <= timestamp && timestamp <= end) {
                    if (founded == null || founded.getKey() < timestamp) {
                        founded = sample;
                    }
                }
            }
        }
        return founded == null ? null : founded.getValue();
    }
}
