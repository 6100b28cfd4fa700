package com.alipay.mobile.quinox.framemonitor.tool;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alipay.mobile.quinox.framemonitor.cpu.ParsedCpuInfo;
import com.alipay.mobile.quinox.framemonitor.cpu.ProcessCpuStat;
import com.alipay.mobile.quinox.framemonitor.cpu.ProcessStat;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * parse data from /proc/stat, /proc/pid/stat and /proc/pid/task/tid/stat
 */
public final class ProcStatParser {

    /**
     * Matches "cpu" with two spaces, which selects only the aggregate line and not per-core "cpu0"
     * lines. Fields beyond the seventh are ignored.
     */
    public Pattern cpuLinePattern = Pattern.compile("^cpu  (\\d+) (\\d+) (\\d+) (\\d+) (\\d+) (\\d+) (\\d+)");

    /**
     * parse data from line of /proc/pid/stat
     */
    @Nullable
    public static ProcessStat parseProcessStat(final String line) {

        try {
            if (TextUtils.isEmpty(line)) {
                return null;
            }

            // find index of last ')'
            int lastIndex = line.lastIndexOf(")");
            if (lastIndex == -1) {
                // ignore this, invalid record
                return null;
            }

            // Splitting the text before the last ')' on " (" gives the pid in parts[0] and the
            // name in parts[1]. A name containing " (" is cut at that point.
            String[] parts = line.substring(0, lastIndex).split(" \\(");
            if (parts.length < 2) {
                // ignore this, invalid record
                return null;
            }

            // The text after ')' begins with a space, so statColumns[0] is empty and the state
            // field is at index 1. Indices therefore run one higher than field position after the
            // name.
            String[] statColumns = line.substring(lastIndex + 1).split(" ");
            // Needs at least 14 entries so that index 13 exists.
            if (statColumns.length < 14) {
                // ignore this, invalid record
                return null;
            }

            final ProcessStat stat = new ProcessStat();
            stat.id = Integer.parseInt(parts[0]);
            stat.name = parts[1];
            // Index 12 is utime and index 13 is stime.
            stat.userTime = Long.parseLong(statColumns[12]);
            stat.systemTime = Long.parseLong(statColumns[13]);

            // return the parsed data
            return stat;
        } catch (Throwable e) {
            TraceLogger.e("ProcStatParser", "fail parse " + line, e);
        }
        return null;
    }

    /**
     * parse data from line of /proc/pid/task/tid/stat
     */
    @Nullable
    public static ProcessCpuStat parseThreadStat(final String line) {

        try {
            if (TextUtils.isEmpty(line)) {
                return null;
            }

            // find index of last ')'
            int lastIndex = line.lastIndexOf(")");
            if (lastIndex == -1) {
                // ignore this, invalid record
                return null;
            }

            String[] parts = line.substring(0, lastIndex).split(" \\(");
            if (parts.length < 2) {
                // ignore this, invalid record
                return null;
            }

            String[] statColumns = line.substring(lastIndex + 1).split(" ");
            // Needs 14 entries so that index 13 exists. The utime field is at 12 and stime at 13.
            if (statColumns.length < 14) {
                // ignore this, invalid record
                return null;
            }

            final ProcessCpuStat stat = new ProcessCpuStat();
            stat.id = Integer.parseInt(parts[0]);
            stat.name = parts[1];
            stat.userTime = Long.parseLong(statColumns[12]);
            stat.systemTime = Long.parseLong(statColumns[13]);

            // return the parsed data
            return stat;
        } catch (Throwable e) {
            TraceLogger.e("ProcStatParser", "fail parse " + line, e);
        }
        return null;
    }

    /**
     * parse the first line of file /proc/stat
     */
    @Nullable
    public final ParsedCpuInfo parseCpuLine(String line) {
        // Null or empty input returns null. Overflowing numbers are caught below and also give
        // null.
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        try {
            Matcher matcher = cpuLinePattern.matcher(line);
            if (matcher.find()) {
                ParsedCpuInfo info = new ParsedCpuInfo();
                info.utime = Long.parseLong(matcher.group(1));
                info.ntime = Long.parseLong(matcher.group(2));
                info.stime = Long.parseLong(matcher.group(3));
                info.itime = Long.parseLong(matcher.group(4));
                info.iowtime = Long.parseLong(matcher.group(5));
                info.irtime = Long.parseLong(matcher.group(6));
                info.sirqtime = Long.parseLong(matcher.group(7));
                return info;
            }
        } catch (Throwable e) {
            TraceLogger.w("ProcStatParser", "fail parse " + line);
        }
        return null;
    }
}
