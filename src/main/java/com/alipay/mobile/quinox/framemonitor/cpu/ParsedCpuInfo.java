/*
 * Holds the seven counters that ProcStatParser.parseCpuLine reads, in order, from the aggregate
 * "cpu" line of /proc/stat.
 */
package com.alipay.mobile.quinox.framemonitor.cpu;

public final class ParsedCpuInfo {

    public long utime;
    public long ntime;
    public long stime;
    public long itime;
    public long iowtime;
    public long irtime;
    public long sirqtime;

    /**
     * Idle and iowait are summed too, so this is the total of every field read, not only busy
     * time.
     */
    public final long total() {
        return utime + ntime + stime + itime + iowtime + irtime + sirqtime;
    }

    @Override
    public final String toString() {
        return "ParsedCpuInfo{" +
                "utime=" + utime +
                ", ntime=" + ntime +
                ", stime=" + stime +
                ", itime=" + itime +
                ", iowtime=" + iowtime +
                ", irtime=" + irtime +
                ", sirqtime=" + sirqtime +
                '}';
    }
}
