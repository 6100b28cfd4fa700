/*
 * Detects main-thread jerks by listening to the main Looper's message log lines, which the
 * MainLooperLoggerProxy hooks this Printer into. A line starting with ">>>" opens a dispatch. It
 * stores the wall-clock time in startTimestamp and blockMonitor.lastBlockTime, then starts the
 * stack, thread-dump and CPU samplers and schedules blockMonitor. Any other line closes the
 * dispatch and stops them all. reportJerk collects the samples from a time window and hands them
 * to a JerkReporter on AsyncTaskExecutor. stop reports a long startup when more than 5000 ms have
 * passed since start.
 */
package com.alipay.mobile.quinox.framemonitor;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Printer;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;
import com.alipay.mobile.quinox.framemonitor.cpu.CpuReport;
import com.alipay.mobile.quinox.framemonitor.cpu.ProcessCpuStat;
import com.alipay.mobile.quinox.framemonitor.cpu.ProcessStat;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BlockListener implements Printer {
    private static final String TAG = "JerkMonitor";
    /**
     * elapsed realtime at start
     */
    public long startRealtime;
    /**
     * wall-clock time when the current message dispatch began
     */
    public long startTimestamp = 0;
    /**
     * start mark
     */
    public boolean started = false;
    /**
     * dispatch mark
     */
    public boolean inDispatch = false;
    /**
     * looper proxy
     */
    public final MainLooperLoggerProxy looperProxy = new MainLooperLoggerProxy();
    public final MainStackSampler mainStackSampler=new MainStackSampler();
    public final ThreadDumpSampler threadSampler = new ThreadDumpSampler();
    public final CpuSampler cpuSampler = new CpuSampler();
    public final BlockMonitor blockMonitor = new BlockMonitor(this);

    /**
     * Carries one jerk's captured data for the executor thread. run flattens it into a string map,
     * renders the CPU report as text and sends it as a "jerk" event. Any throwable is logged
     * instead of propagated.
     */
    public static final class JerkReporter implements Runnable {
        public final String mainStackEntry;
        public final String allStacks;
        public final String mainStacks;
        public final long jerkDuration;
        @Nullable
        public final CpuReport cpuSnapshot;

        public JerkReporter(String mainStackEntry, String allStacks, String mainStacks, @Nullable CpuReport cpuSnapshot, long jerkDuration) {
            this.mainStackEntry=mainStackEntry;
            this.allStacks = allStacks;
            this.mainStacks = mainStacks;
            this.cpuSnapshot = cpuSnapshot;
            this.jerkDuration = jerkDuration;
        }

        @Override
        public final void run() {
            try {
                Map<String, String> details = new HashMap<String, String>();
                details.put("JerkDuration", String.valueOf(jerkDuration));

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                PrintStream printStream = new PrintStream(out);
                printCpuInfo(printStream, cpuSnapshot);
                printStream.flush();
                details.put("CpuUsage", out.toString());

                details.put("MainStack.MostThreadStackEntry", mainStackEntry);

                details.put("AllStack", allStacks);
                details.put("MainStack.Stacks", mainStacks);
                LoggerFactory.getMonitorLogger().mtBizReport("BIZ_APM", "APM_QUINOX_ANR", "jerk", details);
            } catch (Throwable e) {
                TraceLogger.e(TAG, "fail save jerk result", e);
            }
        }
    }

    /**
     * Follows the same reporting shape as JerkReporter but carries only the startup duration and
     * CPU text, sent as a "long_startup" event.
     */
    public static final class LongStartupReporter implements Runnable {
        public final long startupTime;

        @Nullable
        public final CpuReport cpuSnapshot;

        public LongStartupReporter(long startupTime, @Nullable CpuReport cpuSnapshot) {
            this.startupTime = startupTime;
            this.cpuSnapshot = cpuSnapshot;
        }

        @Override
        public final void run() {
            try {
                Map<String, String> details = new HashMap<String, String>();
                details.put("StartupTime", String.valueOf(startupTime));

                ByteArrayOutputStream out = new ByteArrayOutputStream(2048);
                PrintStream printStream = new PrintStream(out);
                printCpuInfo(printStream, cpuSnapshot);
                printStream.flush();
                details.put("CpuUsage", out.toString());

                LoggerFactory.getMonitorLogger().mtBizReport("BIZ_APM", "APM_QUINOX_ANR", "long_startup", details);
            } catch (Throwable e) {
                TraceLogger.e(TAG, "fail report long start", e);
            }
        }
    }

    public BlockListener() {
    }

    @MainThread
    public final void start() {
        TraceLogger.d(TAG, "start");

        // A repeated start keeps the original startRealtime and sampler state and only registers
        // the printer again.
        if (started) {
            TraceLogger.w(TAG, "already started");
            looperProxy.addPrinter(this);
            return;
        }

        started = true;

        // Runs before the printer is registered, so no dispatch can start the CPU sampler ahead of
        // this reset.
        cpuSampler.resetFirstSample();

        looperProxy.addPrinter(this);

        startRealtime = SystemClock.elapsedRealtime();
    }

    @MainThread
    public final void stop() {
        TraceLogger.d(TAG, "stop");

        if (!started) {
            TraceLogger.w(TAG, "already stopped");
            return;
        }

        started = false;

        looperProxy.removePrinter(this);
        // Stopping the samplers and clearing the dispatch flags means a later start never inherits
        // a half-open dispatch.
        stopSampling();
        startTimestamp = 0;
        blockMonitor.lastBlockTime = 0;
        inDispatch = false;

        long realtime = SystemClock.elapsedRealtime();
        long duration = realtime - startRealtime;
        // Example: a stop 7200 ms after start reports a 7200 ms long startup, while 5000 ms or
        // less reports nothing.
        if (duration > 5000) {
            reportLongStartup(duration);
        }
    }

    @Override
    public final void println(String x) {
        if (!started) return;

        if (TextUtils.isEmpty(x)) {
            if (inDispatch) {
                inDispatch = false;
                stopSampling();
            }
            return;
        }
        if (x.startsWith(">>>")) {
            // A new dispatch line while one is still open, with no end line seen, first runs
            // stopSampling so the samplers and timer restart from a clean state.
            if (inDispatch) {
                inDispatch = false;
                stopSampling();
            }
            if (!inDispatch) {
                long now = System.currentTimeMillis();
                startTimestamp = now;
                blockMonitor.lastBlockTime = now;
                inDispatch = true;
                startSampling();
                return;
            }
        } else if (inDispatch) {
            inDispatch = false;
            stopSampling();
        }
    }

    private void startSampling() {
        mainStackSampler.start();
        threadSampler.start();
        cpuSampler.start();

        blockMonitor.schedule();
    }

    private void stopSampling() {
        // The timer is cancelled before the samplers stop, the reverse of the order in
        // startSampling.
        blockMonitor.cancel();

        threadSampler.stop();
        cpuSampler.stop();
        mainStackSampler.stop();
    }

    public final void reportJerk(long startTimestamp, long endTimestamp) {
        long duration = endTimestamp - startTimestamp;

        TraceLogger.w(TAG, "notifyBlockEvent, jerk time: " + duration);

        // A mismatch with the current dispatch start is only logged; the report still uses the
        // window passed in.
        if (this.startTimestamp != startTimestamp) {
            TraceLogger.e(TAG, "mStartTimestamp != startTime: " + this.startTimestamp + ", " + startTimestamp);
        }

        try {
            // The lookups only read stored samples for the window; any throwable here drops the
            // whole report after a warning.
            String mostThreadStack = mainStackSampler.findMostCommonStack( startTimestamp, endTimestamp);

            String printStacks=mainStackSampler.buildStackReport(startTimestamp, endTimestamp);

            String threadDump = threadSampler.findSample(startTimestamp, endTimestamp);
            // save result
            CpuReport cpuSnapshot = cpuSampler.reportAt(endTimestamp);
            // Rendering and sending run on the executor, so the caller of reportJerk pays only for
            // the lookups.
            AsyncTaskExecutor.getInstance().execute(new JerkReporter(mostThreadStack, threadDump, printStacks,cpuSnapshot,duration),"save-jerk-stacktrace");
        } catch (Throwable t) {
            TraceLogger.w(TAG, t);
        }
    }

    private void reportLongStartup(long duration) {
        final CpuReport cpuSnapshot = cpuSampler.computeReport();
        AsyncTaskExecutor.getInstance().execute(new LongStartupReporter(duration, cpuSnapshot),"report-long-startup");
    }

    public static void printCpuInfo(PrintStream p, CpuReport cpuReport){
        writeCpuInfo(p, cpuReport);
    }

    /**
     * Writes a "#ParsedCpuInfo" header, then either "null" for a missing report or up to 15
     * process lines and up to 15 thread lines, taken in the report's list order.
     */
    public static void writeCpuInfo(@NonNull PrintStream p, @Nullable CpuReport report) {
        p.println("#ParsedCpuInfo");
        if (report==null){
            p.println("null");
            return;
        }

        {
            // print process stat
            List<ProcessStat> topProcesses = report.processStats.subList(0, Math.min(15, report.processStats.size()));
            p.println("Top "+ topProcesses.size()+" process");
            double totalCost = report.totalCpuTime;
            for (ProcessStat tmp : topProcesses) {
                // Example: userTime 30 and systemTime 10 against totalCpuTime 200 print "20.00%".
                // With a total of 0 or less, the raw sum 40 is printed and marked "(*)".
                if (totalCost > 0) {
                    p.printf(Locale.US, "pid: %d, %.2f%%, %s\n", tmp.id, (tmp.userTime + tmp.systemTime) / totalCost * 100, tmp.name);
                }else{
                    p.printf(Locale.US, "pid: %d, %d(*), %s\n", tmp.id, tmp.userTime + tmp.systemTime, tmp.name);
                }
            }
        }

        {
            // print thread stat
            List<ProcessCpuStat> topThreads = report.threadStats.subList(0, Math.min(15, report.threadStats.size()));
            p.println("Top "+ topThreads.size()+" thread in my process");
            for (ProcessCpuStat tmp : topThreads) {
                // Thread shares are relative to this process's own CPU time, not the total used
                // for the process lines.
                p.printf(Locale.US, "tid: %d, %.2f%%, %s\n", tmp.id, (tmp.systemTime + tmp.userTime) / (double) report.processCpuTime * 100, tmp.name);
            }
        }
    }
}
