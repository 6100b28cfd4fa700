package com.alipay.mobile.quinox.mtk.pps;

import com.alipay.mobile.quinox.utils.IOUtil;

import java.io.File;
import java.io.FileFilter;

/**
 * Counts cores from sysfs and caches the count for the process; per-core online state and
 * frequency are read fresh on every call.
 */
public class CpuInfoUtil {

    private static final int CPU_COUNT_UNINITIALIZED = -100;
    /**
     * 总 CPU 核数。
     * 依次取 possible、present、cpu 目录枚举的结果
     */
    public static int cachedCpuCount = CPU_COUNT_UNINITIALIZED;

    /**
     * 获取总 CPU 核数。依次尝试 possible、present、cpu 目录枚举
     *
     * @return CPU 核心数。当返回 -1 时，标识获取 CPU 核心数失败。
     */
    public static int getCpuCount() {
        // -1 is cached after a failure, so later calls return at once instead of touching sysfs
        // again.
        if (cachedCpuCount == -1) {
            // 已尝试过获取 CPU 核心数，但是获取失败了。避免重试
            return -1;
        }

        // Unsynchronized check then a synchronized block without a re-check: two threads can both
        // probe, but both store the same result.
        if (cachedCpuCount == CPU_COUNT_UNINITIALIZED) {
            synchronized (CpuInfoUtil.class) {
                try {
                    int cpuCount = readRangeFromFile("/sys/devices/system/cpu/possible");
                    if (cpuCount == -1) {
                        // try again
                        cpuCount = readRangeFromFile("/sys/devices/system/cpu/present");
                    }

                    // Directory counting is the last fallback; if listFiles returns null it
                    // throws, and the catch below caches -1.
                    if (cpuCount == -1) {
                        // 枚举 “/sys/devices/system/cpu/cpu[0-9]+” 目录统计
                        cpuCount = countCpuDirs();
                    }

                    // countCpuDirs can return 0, which is cached; getOnlineCpus treats 0 as
                    // failure, getCpuFreqs returns an empty array.
                    cachedCpuCount = cpuCount;
                } catch (Throwable ignore) {
                    cachedCpuCount = -1;
                }
            }
        }
        return cachedCpuCount;
    }

    /**
     * 获取每个 CPU core 的在线状态
     *
     * @return 每个 CPU core 的在线状态
     */
    public static int[] getOnlineCpus() {
        final int cpuCount = getCpuCount();
        // Both 0 and -1 give null here, unlike getCpuFreqs, which only rejects negative counts.
        if (cpuCount <= 0) {
            return null;
        }

        int[] onlineCpus = new int[cpuCount];
        for (int i = 0; i < onlineCpus.length; ++i) {
            // Each entry is the parsed sysfs value, or -1 if the read or parse fails.
            onlineCpus[i] = readIntFromFile("/sys/devices/system/cpu/cpu" + i + "/online");
        }
        return onlineCpus;
    }

    /**
     * 获取每个 CPU core 的频率
     *
     * @return 每个 CPU core 的频率
     */
    public static int[] getCpuFreqs() {
        // 不做缓存, 实时获取

        final int cpuCount = getCpuCount();
        // A count of 0 passes this check and yields an empty array, not null.
        if (cpuCount < 0) {
            return null;
        }

        int[] freqs = new int[cpuCount];
        for (int i = 0; i < freqs.length; ++i) {
            freqs[i] = readIntFromFile("/sys/devices/system/cpu/cpu" + i
                + "/cpufreq/scaling_cur_freq");
        }
        return freqs;
    }

    /*
    * 枚举/sys/devices/system/cpu/cpu[0-9]+ 统计 cpu 数量。
    * */
    public static int countCpuDirs() {
        File[] files = new File("/sys/devices/system/cpu/").listFiles(cpuDirFilter);
        return files.length;
    }

    /**
     * 从字符串中解析出 CPU 个数
     * 字符串必须是以 0 为起点，样例: 0-1, 0-7, 0-15, 0-31
     *
     * @param content 待解析话 CPU 个数的字符串
     * @return 返回 CPU 个数，若返回值为 < 0，标识不能解析
     */
    public static int parseCpuRange(String content) {
        // Only a single range starting at 0 is accepted, e.g. "0-7" gives 8; lists such as "0-3,5"
        // or text with a trailing newline or space give -1.
        if (content == null || !content.matches("0-[\\d]+$")) {
            return -1;
        } else {
            // A number too big for int makes valueOf throw NumberFormatException; in getCpuCount
            // that is caught and -1 is cached.
            return Integer.valueOf(content.substring(2)) + 1;
        }
    }

    /**
     * 从文件中解析出 CPU 个数
     *
     * @param path CPU 个数文件路径
     * @return -1 无效值
     */
    public static int readRangeFromFile(String path) {
        String content = IOUtil.readStringFromFile(path);
        return parseCpuRange(content);
    }

    /**
     * 读取 int,读取文件失败返回 -1
     *
     * @param path 文件路径
     * @return -1 是无效值
     */
    public static int readIntFromFile(String path) {
        try {
            String content = IOUtil.readStringFromFile(path);
            // The raw content is parsed with no trimming, so a trailing newline makes the parse
            // fail and -1 is returned.
            return Integer.parseInt(content);
        } catch (Exception ignore) {
        }
        return -1;
    }

    /**
     * 求频率中正值的累加和。
     * <p>
     * 若为 null，返回 -1。
     *
     * @param freqs 每个 CPU core 的频率列表
     * @return 累加和
     */
    public static int sumPositive(int[] freqs) {
        if (freqs == null) {
            return -1;
        }
        // Negative (failed) entries are skipped; the int sum can overflow if the values are very
        // large.
        int freq = 0;
        for (int old : freqs) {
            if (old > 0) {
                freq += old;
            }
        }
        return freq;
    }

    /**
     * Accepts "cpu" followed by digits only, e.g. "cpu0" and "cpu12"; "cpufreq" is rejected, and a
     * bare "cpu" is accepted because the loop has nothing to check.
     */
    public static final FileFilter cpuDirFilter = new FileFilter() {
        private final String CPU_DIR_PREFIX = "cpu";

        @Override
        public final boolean accept(File file) {
            String path = file.getName();
            if (path.startsWith(CPU_DIR_PREFIX)) {

                // 前缀之后必须全为数字
                for (int i = CPU_DIR_PREFIX.length(); i < path.length(); i++) {
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }

            return false;
        }
    };

}
