/*
 * Samples raw CPU stat lines from procfs: the first line of /proc/stat, one line per process id
 * found under /proc, and one per thread of the current process under its task directory. Directory
 * scans use PidCollector as a side-effect filter that gathers numeric entry names into a
 * CircularIntArray. Each id is then drained from that queue and its stat file read with
 * readFirstLine. Per-process lines keep the name found between " (" and the last ')'. Unreadable
 * or malformed entries are logged and skipped, so the snapshot holds only the ids that could be
 * read.
 */
package com.alipay.mobile.quinox.framemonitor.tool;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.CircularIntArray;

import com.alipay.mobile.quinox.framemonitor.cpu.CpuSnapshot;
import com.alipay.mobile.quinox.framemonitor.cpu.ProcessCpuInfo;
import com.alipay.mobile.quinox.framemonitor.cpu.ProcessEntry;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;

public final class ProcFsReader {

    /**
     * Captured once per instance; pidLabel compares against it to use the "self" path.
     */
    public final int pid = android.os.Process.myPid();

    @NonNull
    public static CircularIntArray listProcessIds() {
        // Only a starting size; CircularIntArray grows as ids are added.
        final int initialCapacity = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 8 : 64;
        final CircularIntArray ids = new CircularIntArray(initialCapacity);
        // The array returned by list() is discarded; the ids arrive through the filter's side
        // effect.
        new File("/proc").list(new PidCollector(ids));
        return ids;
    }

    /**
     * set pid to "self" when reading current process info
     */
    private String pidLabel(int pid) {
        // For the current process this yields "/proc/self/...", otherwise "/proc/123/...".
        if (this.pid == pid) {
            return "self";
        } else {
            return String.valueOf(pid);
        }
    }

    /*****************************************  utils ************************************/

    public final static class PidCollector implements FilenameFilter {
        public final CircularIntArray ids;

        public PidCollector(@NonNull CircularIntArray ids) {
            this.ids = ids;
        }

        @Override
        public final boolean accept(File dir, String filename) {
            // Empty names cannot be ids and are skipped before parsing.
            if (TextUtils.isEmpty(filename)) {
                return false;
            }
            try {
                // Names such as "self" or "stat" fail to parse and are ignored, so only numeric
                // entries are kept.
                int pid = Integer.parseInt(filename);
                ids.addLast(pid);
            } catch (NumberFormatException e) { // ignored
            }
            // Always rejecting keeps list() from building its own result array of names.
            return false;
        }
    }

    /***************************************************  interface **********************************************/

    /**
     * read cpu stat lines from /proc/stat, /proc/[pid]/stat and the threads of this process
     */
    @NonNull
    public final CpuSnapshot readCpuSnapshot() {
        // The caller owns the returned snapshot; cpuLine is null when /proc/stat could not be
        // read.
        CpuSnapshot snapshot = new CpuSnapshot();
        // read /proc/stat
        snapshot.cpuLine = readFirstLine("/proc/stat");
        // read /proc/[pid]/stat
        for (final CircularIntArray ids = listProcessIds(), queue = ids; !queue.isEmpty(); ) {
            // popFirst drains the queue, which is the same object as ids, so the loop ends once
            // every id has been visited.
            int pid = queue.popFirst();
            final ProcessCpuInfo cpuInfo = readProcessStat(pid);
            if (cpuInfo != null) {
                snapshot.processes.add(cpuInfo);
            }
        }
        // read /proc/$pid/task/[tid]/stat
        for (final CircularIntArray ids = listThreadIds(pid), queue = ids; !queue.isEmpty(); ) {
            int tid = queue.popFirst();
            // Thread lines are kept whole; unlike readProcessStat, no name is extracted here.
            final ProcessEntry threadStat = readThreadStat(pid, tid);
            if (threadStat != null) {
                snapshot.threads.add(threadStat);
            }
        }
        return snapshot;
    }

    /**
     * list tid by scanning the directory of /proc/pid/task
     */
    private CircularIntArray listThreadIds(int pid) {
        final CircularIntArray ids = new CircularIntArray(128);
        new File("/proc/" + pidLabel(pid) + "/task").list(new PidCollector(ids));
        return ids;
    }

    @Nullable
    private ProcessCpuInfo readProcessStat(int pid) {

        final String path = "/proc/" + pidLabel(pid) + "/stat";
        try {
            final String line = readFirstLine(path);
            if (TextUtils.isEmpty(line)) {
                TraceLogger.i("ProcFsReader", "fail read " + path);
                return null;
            }

            // find index of last ')'
            int lastIndex = line.lastIndexOf(")");
            // Without a ')' the "pid (name)" header cannot be split, so the record is dropped.
            if (lastIndex == -1) {
                TraceLogger.e("ProcFsReader", "invalid " + path + ": " + line);
                // ignore this record
                return null;
            }

            // The name runs from two characters after the first " (" to the last ')': "123 (a (b))
            // S ..." gives index 3 and name "a (b)", so a name containing parentheses stays whole.
            int index = line.indexOf(" (");
            // pid (name) X Y Z
            if (index != -1 && (index - 2) < lastIndex) {
                ProcessCpuInfo cpuInfo = new ProcessCpuInfo();
                cpuInfo.pid = pid;
                cpuInfo.name = line.substring(index + 2, lastIndex);
                cpuInfo.statLine = line;
                return cpuInfo;
            } else {
                TraceLogger.e("ProcFsReader", "invalid header, "+path+": " + line);
                return null;
            }

        } catch (Throwable e) {
            // Any parse or substring failure ends with a null result rather than an exception.
            TraceLogger.e("ProcFsReader", "parse " + path  + " fail", e);
        }
        return null;
    }

    /**
     * Returns null when the thread's stat file is missing or empty.
     */
    private ProcessEntry readThreadStat(int pid, int tid) {
        final String path = "/proc/" + pidLabel(pid) + "/task/" + tid + "/stat";
        try {
            final String line = readFirstLine(path);
            if (TextUtils.isEmpty(line)) {
                TraceLogger.i("ProcFsReader", "fail read " + path);
                return null;
            }
            ProcessEntry stat = new ProcessEntry();
            stat.tid = tid;
            stat.statLine = line;
            return stat;
        } catch (Throwable e) {
            TraceLogger.e("ProcFsReader", "parse " + path  + " fail", e);
            return null;
        }
    }

    /**
     * Returns null for a missing file, a read failure or an empty file.
     */
    @Nullable
    public static String readFirstLine(final String path) {
        BufferedReader reader = null;
        try {
            final File file = new File(path);
            // A process or thread can exit between listing and reading, so a missing file is an
            // expected case.
            if (!file.exists()) {
                return null;
            }
            // A small buffer is enough because only the first line is read.
            reader = new BufferedReader(new FileReader(file), 256);
            return reader.readLine();
        } catch (FileNotFoundException ignored) {
            // ignore
        } catch (Throwable e) {
            TraceLogger.w("ProcFsReader", "fail read " + path);
        } finally {
            // Runs on every path, including the early return, since the reader is only opened
            // after the existence check.
            StreamUtil.closeSafely(reader);
        }
        return null;
    }

}
