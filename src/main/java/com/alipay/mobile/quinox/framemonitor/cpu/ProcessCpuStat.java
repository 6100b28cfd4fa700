package com.alipay.mobile.quinox.framemonitor.cpu;

/**
 * CPU ticks of one thread, in user and system mode.
 */
public final class ProcessCpuStat {
    public int id;
    public String name;
    /**
     * Both are clock ticks, the unit /proc reports.
     */
    public long userTime;
    public long systemTime;
}
