package com.alipay.mobile.quinox.framemonitor.cpu;

/**
 * CPU ticks of one process, in user and system mode.
 */
public final class ProcessStat {
    public int id;
    public String name;
    /**
     * Clock ticks as /proc reports them; the process total is their sum.
     */
    public long userTime;
    public long systemTime;
}
