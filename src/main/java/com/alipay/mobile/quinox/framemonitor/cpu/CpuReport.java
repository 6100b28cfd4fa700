package com.alipay.mobile.quinox.framemonitor.cpu;

import java.util.ArrayList;
import java.util.List;

/**
 * CPU use between two snapshots: total ticks of the machine, ticks of this process, and the
 * per-process and per-thread figures, largest first.
 */
public final class CpuReport {
    public final long totalCpuTime;
    public final long processCpuTime;
    /**
     * Both lists start empty and are filled by whoever builds the report.
     */
    public final List<ProcessStat> processStats = new ArrayList<>();
    public final List<ProcessCpuStat> threadStats = new ArrayList<>();

    /**
     * Both values are tick differences between the two snapshots, not absolute counts.
     */
    public CpuReport(long totalCpuTime, long processCpuTime) {
        this.totalCpuTime = totalCpuTime;
        this.processCpuTime = processCpuTime;
    }
}
