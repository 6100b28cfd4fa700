/*
 * Samples CPU state with a 222 ms interval through PeriodicSampler and turns pairs of snapshots
 * into CpuReports. Each doSample reads a CpuSnapshot with ProcFsReader and stores it under its
 * wall-clock time in samples, a BoundedLinkedHashMap built with 10, while firstSample pins the
 * first snapshot taken since construction or the last resetFirstSample. computeReport diffs that
 * pinned snapshot against the newest one; reportAt diffs two time-adjacent snapshots around a
 * given moment. Both end in buildReport, which parses the machine-wide CPU line and the
 * per-process and per-thread stat lines of both snapshots and subtracts them. Every access to
 * samples locks the map itself, so sampling and reporting do not interleave.
 */
package com.alipay.mobile.quinox.framemonitor;

import android.os.Process;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alipay.mobile.quinox.framemonitor.cpu.CpuReport;
import com.alipay.mobile.quinox.framemonitor.cpu.CpuSnapshot;
import com.alipay.mobile.quinox.framemonitor.cpu.ParsedCpuInfo;
import com.alipay.mobile.quinox.framemonitor.cpu.ProcessCpuInfo;
import com.alipay.mobile.quinox.framemonitor.cpu.ProcessCpuStat;
import com.alipay.mobile.quinox.framemonitor.cpu.ProcessEntry;
import com.alipay.mobile.quinox.framemonitor.cpu.ProcessStat;
import com.alipay.mobile.quinox.framemonitor.tool.BoundedLinkedHashMap;
import com.alipay.mobile.quinox.framemonitor.tool.ProcFsReader;
import com.alipay.mobile.quinox.framemonitor.tool.ProcStatParser;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 周期性采集 CPU 快照，并根据两份快照计算 CPU 报告。
 */
public final class CpuSampler extends PeriodicSampler {
    /**
     * Time and snapshot of the first sample since start or the last resetFirstSample; kept apart
     * from samples, so a report can still start from it whatever samples holds now.
     */
    public Pair<Long, CpuSnapshot> firstSample;
    public final ProcFsReader cpuReader;
    public final LinkedHashMap<Long, CpuSnapshot> samples;

    public CpuSampler() {
        super(222);

        cpuReader = new ProcFsReader();
        // Snapshots are keyed by capture time; the map is only read or written inside
        // synchronized(samples).
        samples = new BoundedLinkedHashMap<>(10);
    }

    @Override
    public final void doSample() {
        try {
            // A failure while reading is caught below and logged, so that tick stores nothing and
            // the next tick still runs.
            CpuSnapshot snapshot = cpuReader.readCpuSnapshot();
            long timestamp = System.currentTimeMillis();

            // 处理 firstSample
            if (firstSample == null) {
                // The same snapshot object also goes into samples, which lets computeReport tell
                // by identity that only one sample exists since the reset.
                firstSample = Pair.create(timestamp, snapshot);
            }
            synchronized (samples) {
                samples.put(timestamp, snapshot);
            }
        } catch (Throwable e) {
            TraceLogger.e("CpuSampler", "fail do cpu sample", e);
        }
    }

    public final void resetFirstSample() {
        // The next doSample becomes the new start of computeReport's window; until a second sample
        // follows it, computeReport returns null.
        firstSample = null;
    }

    /**
     * 当前时刻的 CPU 报告。报告包含了首次采样到最新采样之间的统计。
     *
     * @return 首次采样与最新采样之间的报告，采样不足时返回 null
     */
    @Nullable
    public final CpuReport computeReport() {
        CpuSnapshot last = null;
        int sampleSize;

        // 获取最后一个快照
        synchronized (samples) {
            // LinkedHashMap gives no direct tail access, so the loop walks all values and leaves
            // last at the final entry in iteration order.
            for (CpuSnapshot snapshot : samples.values()) {
                last = snapshot;
            }
            sampleSize = samples.size();
        }

        // 至少有两份快照才计算报告
        Pair<Long, CpuSnapshot> first = firstSample;
        // Null when there are no samples, no first sample, or the newest snapshot is the first one
        // itself, e.g. right after a reset with one tick done.
        if (last == null || first == null || first.second == last) {
            TraceLogger.i("CpuSampler", "not enough sample, size = " + sampleSize);
            return null;
        }

        // 从 first、last 两份快照构造报告
        return buildReport(first.second, last);
    }

    /**
     * 获取指定时刻的 CPU 报告。
     * <p>
     * 取不晚于该时刻的最后一份采样及其前一份采样构造报告；
     * 若该时刻早于所有采样，则取最早的两份采样构造。
     *
     * @param time 获取此时刻的报告
     * @return 该时刻的 CPU 报告，采样不足两份时返回 null
     */
    @Nullable
    public final CpuReport reportAt(long time) {
        Map.Entry<Long, CpuSnapshot>[] sortedSamples;
        synchronized (samples) {
            // Entries are copied under the lock so the sort and search below run without holding
            // up doSample.
            sortedSamples = samples.entrySet().toArray(new Map.Entry[0]);
        }
        // 采样数不足
        if (sortedSamples.length < 2) {
            return null;
        }
        // 以采样时间排序
        Arrays.sort(sortedSamples, new Comparator<Map.Entry<Long, CpuSnapshot>>() {
            @Override
            public int compare(Map.Entry<Long, CpuSnapshot> o1, Map.Entry<Long, CpuSnapshot> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        // 从后往前查找首个不晚于该时刻的采样
        int prevIdx = -1;
        // Example with keys 100, 322, 544: time 400 stops at 322 (index 1), time 1000 at 544
        // (index 2), time 50 finds nothing and leaves -1.
        for (int i = sortedSamples.length - 1; i >= 0; i--) {
            if (time >= sortedSamples[i].getKey()) {
                prevIdx = i;
                break;
            }
        }
        // Index -1 (time before every sample) and index 0 (time equal to the earliest) both become
        // 1, so the two earliest samples are used; the length check above keeps index 1 in range.
        if (prevIdx <= 0) {
            prevIdx = 1;
        }
        // The report covers the interval ending at the chosen sample: for time 400 in the example,
        // snapshots 100 and 322.
        Map.Entry<Long, CpuSnapshot> before = sortedSamples[prevIdx - 1];
        Map.Entry<Long, CpuSnapshot> after = sortedSamples[prevIdx];
        return buildReport(before.getValue(), after.getValue());
    }

    /*
     * 计算两份快照间各项的 CPU 时间差，按总时间降序排列
     */
    @NonNull
    public static List<ProcessCpuStat> diffThreadStats(@NonNull CpuSnapshot before, @NonNull CpuSnapshot after) {
        // Either snapshot lacking thread entries yields Collections.emptyList, which is immutable,
        // so callers must not add to the result.
        if (before.threads.isEmpty() || after.threads.isEmpty()) {
            return Collections.emptyList();
        }
        SparseArray<ProcessCpuStat> statStart;
        {
            // Start values indexed by id; lines ProcStatParser cannot parse are dropped, and a
            // repeated id keeps the last line read.
            statStart = new SparseArray<>(before.threads.size());
            for (ProcessEntry entry : before.threads) {
                ProcessCpuStat stat = ProcStatParser.parseThreadStat(entry.statLine);
                if (null != stat) {
                    statStart.put(stat.id, stat);
                }
            }
        }
        SparseArray<ProcessCpuStat> statEnd;
        {
            statEnd = new SparseArray<>(after.threads.size());
            for (ProcessEntry entry : after.threads) {
                ProcessCpuStat stat = ProcStatParser.parseThreadStat(entry.statLine);
                if (null != stat) {
                    statEnd.put(stat.id, stat);
                }
            }
        }

        int count = statEnd.size();
        List<ProcessCpuStat> stats = new ArrayList<>(count);
        // Only ids present in the after snapshot are reported; threads that ended before it are
        // left out.
        for (int i = 0; i < count; ++i) {
            ProcessCpuStat processStatEnd = statEnd.valueAt(i);
            ProcessCpuStat processStatStart = statStart.get(processStatEnd.id);
            // 进程有变，放弃
            if (processStatStart != null && processStatEnd.id != processStatStart.id) {
                continue;
            }
            ProcessCpuStat result = new ProcessCpuStat();
            result.id = processStatEnd.id;
            result.name = processStatEnd.name;
            // A thread absent from before is charged its whole cumulative time: end user 30 and
            // system 12 report as 30 and 12, while start 20/10 in before would report 10/2.
            if (null == processStatStart) {
                result.systemTime = processStatEnd.systemTime;
                result.userTime = processStatEnd.userTime;
            } else {
                result.systemTime = processStatEnd.systemTime - processStatStart.systemTime;
                result.userTime = processStatEnd.userTime - processStatStart.userTime;
            }
            stats.add(result);
        }
        Collections.sort(stats, new Comparator<ProcessCpuStat>() {
            @Override
            public int compare(ProcessCpuStat o1, ProcessCpuStat o2) {
                // Descending by user plus system: totals 8 and 10 put the 10 first; equal totals
                // compare as 0, and Collections.sort is stable, so ties keep statEnd's ascending
                // id order.
                long time1 = o1.userTime + o1.systemTime;
                long time2 = o2.userTime + o2.systemTime;
                return time2 > time1 ? 1 : (time2 == time1 ? 0 : -1);
            }
        });
        return stats;
    }

    @NonNull
    public static List<ProcessStat> diffProcessStats(@NonNull CpuSnapshot before, @NonNull CpuSnapshot after) {
        // Same diff as diffThreadStats, but for the per-process stat lines parsed with
        // parseProcessStat.
        if (before.processes.isEmpty() || after.processes.isEmpty()) {
            // As with threads, an empty side returns the immutable empty list.
            return Collections.emptyList();
        }
        SparseArray<ProcessStat> statStart;
        {
            statStart = new SparseArray<>(before.processes.size());
            for (ProcessCpuInfo entry : before.processes) {
                ProcessStat stat = ProcStatParser.parseProcessStat(entry.statLine);
                if (null != stat) {
                    statStart.put(stat.id, stat);
                }
            }
        }
        SparseArray<ProcessStat> statEnd;
        {
            statEnd = new SparseArray<>(after.processes.size());
            for (ProcessCpuInfo entry : after.processes) {
                ProcessStat stat = ProcStatParser.parseProcessStat(entry.statLine);
                if (null != stat) {
                    statEnd.put(stat.id, stat);
                }
            }
        }

        int count = statEnd.size();
        List<ProcessStat> stats = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            ProcessStat processStatEnd = statEnd.valueAt(i);
            ProcessStat processStatStart = statStart.get(processStatEnd.id);
            // 进程有变，放弃
            if (processStatStart != null && processStatEnd.id != processStatStart.id) {
                continue;
            }
            ProcessStat result = new ProcessStat();
            result.id = processStatEnd.id;
            result.name = processStatEnd.name;
            // A process new since before reports its full cumulative time; processes gone by the
            // after snapshot are omitted.
            if (null == processStatStart) {
                result.systemTime = processStatEnd.systemTime;
                result.userTime = processStatEnd.userTime;
            } else {
                result.systemTime = processStatEnd.systemTime - processStatStart.systemTime;
                result.userTime = processStatEnd.userTime - processStatStart.userTime;
            }
            stats.add(result);
        }
        Collections.sort(stats, new Comparator<ProcessStat>() {
            @Override
            public int compare(ProcessStat o1, ProcessStat o2) {
                long time1 = o1.userTime + o1.systemTime;
                long time2 = o2.userTime + o2.systemTime;
                return time2 > time1 ? 1 : (time2 == time1 ? 0 : -1);
            }
        });
        return stats;
    }

    /*
     * 根据两份 snapshot 构建报告
     */
    @Nullable
    public static CpuReport buildReport(@NonNull CpuSnapshot first, @NonNull CpuSnapshot last) {
        // A fresh parser per report; parseCpuLine is an instance method, while the stat-line
        // parsers used below are static.
        ProcStatParser parser = new ProcStatParser();
        // cpu 信息
        ParsedCpuInfo firstCpu = parser.parseCpuLine(first.cpuLine);
        ParsedCpuInfo lastCpu = parser.parseCpuLine(last.cpuLine);
        long total = 0;
        // If either CPU line fails to parse, total stays 0 and the report is still built.
        if (lastCpu != null && firstCpu != null) {
            total = lastCpu.total() - firstCpu.total();
        }

        // 各进程占用 CPU 信息
        List<ProcessStat> processStats = diffProcessStats(first, last);
        // 线程占用 CPU 信息
        List<ProcessCpuStat> threadStats = diffThreadStats(first, last);

        // The own process is found by pid among the diffed process stats; its user plus system
        // delta becomes the main-process figure.
        int mainPid = Process.myPid();
        long mainProcess = 0;
        for (ProcessStat processStat : processStats) {
            if (processStat.id != mainPid) {
                continue;
            }
            mainProcess = processStat.userTime + processStat.systemTime;
            break;
        }
        // Zero, from a missing own pid or no CPU time used, is raised to 1, so CpuReport never
        // receives 0 here.
        if (mainProcess == 0) {
            mainProcess = 1;
        }
        CpuReport report = new CpuReport(total, mainProcess);
        // Lists are copied in only when non-empty; otherwise the report keeps the lists CpuReport
        // created.
        if (!processStats.isEmpty()) {
            report.processStats.addAll(processStats);
        }
        if (!threadStats.isEmpty()) {
            report.threadStats.addAll(threadStats);
        }
        return report;
    }

}
