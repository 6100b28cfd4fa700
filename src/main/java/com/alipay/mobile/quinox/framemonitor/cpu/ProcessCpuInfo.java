package com.alipay.mobile.quinox.framemonitor.cpu;

/**
 * The raw /proc/[pid]/stat line of one process.
 */
public final class ProcessCpuInfo {
    public int pid;
    public String name;
    /**
     * Stored exactly as read, without parsing.
     */
    public String statLine;
}
