package com.alipay.mobile.quinox.framemonitor.cpu;

/**
 * The raw /proc/self/task/[tid]/stat line of one thread.
 */
public final class ProcessEntry {
    public int tid;
    /**
     * Stored exactly as read; tid identifies the thread within this process.
     */
    public String statLine;
}
