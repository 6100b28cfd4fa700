/*
 * Tests the CPU report built from two /proc snapshots. Three snapshots are stored in
 * sampler.samples, keyed by time. reportAt(2500) is expected to use the snapshots at 1000 and 2000
 * and ignore the one at 3000, and BlockListener.writeCpuInfo then prints the top processes and the
 * top threads of the current process.
 */
package com.alipay.mobile.quinox.framemonitor;

import static org.junit.Assert.assertEquals;

import com.alipay.mobile.quinox.framemonitor.cpu.CpuSnapshot;
import com.alipay.mobile.quinox.framemonitor.cpu.ProcessCpuInfo;
import com.alipay.mobile.quinox.framemonitor.cpu.ProcessEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class CpuSamplerTest {

    @Test
    public void reportsProcessAndThreadShares() {
        // Setting the pid to 7 makes process 7 the current one, whose threads are listed.
        ShadowProcess.setPid(7);
        CpuSampler sampler = new CpuSampler();
        sampler.samples.put(1000L, snapshot(1000, 10, 5, 0, 4, 1, 2, 2));
        sampler.samples.put(2000L, snapshot(2000, 60, 45, 20, 54, 31, 7, 7));
        // This snapshot lies after 2500, and its huge counts would break every percentage if
        // reportAt used it.
        sampler.samples.put(3000L, snapshot(9000, 900, 900, 900, 900, 900, 900, 900));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BlockListener.writeCpuInfo(new PrintStream(out, true), sampler.reportAt(2500));
        // The machine's total moves from 1000 to 2000, a delta of 1000. Process 7 goes from 15 to
        // 105 (90 → 9.00%) and process 9 from 0 to 20 (2.00%). The threads are shares of the 90
        // used in process 7: main goes from 5 to 85 (80 → 88.89%) and the worker from 4 to 14 (10
        // → 11.11%).
        assertEquals("#ParsedCpuInfo\n"
                + "Top 2 process\n"
                + "pid: 7, 9.00%, app main\n"
                + "pid: 9, 2.00%, other\n"
                + "Top 2 thread in my process\n"
                + "tid: 7, 88.89%, app main\n"
                + "tid: 8, 11.11%, worker\n", out.toString());
    }

    /** /proc lines: the machine's total ticks, two processes and the two threads of process 7. */
    private static CpuSnapshot snapshot(long total, long appUser, long appSystem, long otherUser,
                                        long mainUser, long mainSystem, long workerUser, long workerSystem) {
        CpuSnapshot snapshot = new CpuSnapshot();
        // The user, system and idle fields add up to the total; 1000 gives "cpu  100 0 100 800"
        // followed by zeros.
        snapshot.cpuLine = "cpu  " + total / 10 + " 0 " + total / 10 + " " + total * 8 / 10 + " 0 0 0 0 0 0";
        snapshot.processes.add(process(7, "app main", appUser, appSystem));
        snapshot.processes.add(process(9, "other", otherUser, 0));
        snapshot.threads.add(thread(7, "app main", mainUser, mainSystem));
        snapshot.threads.add(thread(8, "worker", workerUser, workerSystem));
        return snapshot;
    }

    private static ProcessCpuInfo process(int pid, String name, long user, long system) {
        ProcessCpuInfo info = new ProcessCpuInfo();
        info.pid = pid;
        info.name = name;
        info.statLine = statLine(pid, name, user, system);
        return info;
    }

    private static ProcessEntry thread(int tid, String name, long user, long system) {
        ProcessEntry entry = new ProcessEntry();
        entry.tid = tid;
        entry.statLine = statLine(tid, name, user, system);
        return entry;
    }

    /**
     * A name with a space, such as "app main", stays inside the parentheses, so utime and stime
     * are still the 14th and 15th fields.
     */
    private static String statLine(int id, String name, long user, long system) {
        // pid (comm) state ppid pgrp session tty_nr tpgid flags minflt cminflt majflt cmajflt utime stime cutime cstime ...
        return id + " (" + name + ") S 1 1 1 0 -1 4194560 300 0 3 0 " + user + " " + system + " 8 9 20 0 1 0 100";
    }
}
