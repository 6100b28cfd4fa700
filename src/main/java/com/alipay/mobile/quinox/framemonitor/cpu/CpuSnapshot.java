package com.alipay.mobile.quinox.framemonitor.cpu;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw /proc lines read at one moment: the aggregate cpu line, every process and the threads of
 * this process.
 */
public final class CpuSnapshot {
    /**
     * Null until read; the two lists start empty and are filled in place.
     */
    public String cpuLine;
    public final List<ProcessCpuInfo> processes = new ArrayList<>();
    public final List<ProcessEntry> threads = new ArrayList<>();
}
