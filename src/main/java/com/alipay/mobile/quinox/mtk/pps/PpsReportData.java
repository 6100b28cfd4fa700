/*
 * Holds the values that one startup scene reports: the two SDK flags, the init status code, and
 * CPU snapshots taken before and after. Each CpuStats writes itself into a string map under keys
 * of the form mtk_pps_<name>_<field>.
 */
package com.alipay.mobile.quinox.mtk.pps;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Map;

/**
 * plain java object (POJO)
 */
public final class PpsReportData {

    private static final String EXTRA_PREFIX = "mtk_pps_";
    private static final String EXTRA_CPU_CORE = "cpuCore";
    private static final String EXTRA_CPU_FREQ = "freq";
    private static final String EXTRA_CPU_TOTAL_FREQ = "totalFreq";
    private static final String EXTRA_CPU_STATUS = "status";

    /**
     * One CPU snapshot. Its arrays stay null until it is filled, and they also stay null when the
     * core count could not be read.
     */
    public static final class CpuStats {
        /**
         * 总核心数
         */
        public int cpuCores;
        /**
         * 每个 CPU core 的在线状态，读取失败为 -1
         */
        public int[] cpuStatus;
        /**
         * 每個 CPU core 的頻率（kHz）。若值為負數，標識獲取頻率失敗
         */
        public int[] cpuFreqs;
        /**
         * 全 core 的當前頻率（kHz）中正值的總和
         */
        public int totalFreq;

        /**
         * Writes four entries. The arrays go through Arrays.toString, so a null array becomes the
         * text null and values such as 1800000 and -1 appear as [1800000, -1].
         */
        public final void exportTo(@NonNull String name, @NonNull Map<String, String> map) {
            map.put(buildKey(name, EXTRA_CPU_CORE), String.valueOf(cpuCores));
            map.put(buildKey(name, EXTRA_CPU_FREQ), Arrays.toString(cpuFreqs));
            map.put(buildKey(name, EXTRA_CPU_TOTAL_FREQ), String.valueOf(totalFreq));
            map.put(buildKey(name, EXTRA_CPU_STATUS), Arrays.toString(cpuStatus));
        }

        /**
         * Example: the prefix after with the key freq gives mtk_pps_after_freq.
         */
        public static String buildKey(String prefix, String key) {
            return EXTRA_PREFIX + prefix + "_" + key;
        }

        @NonNull
        @Override
        public final String toString() {
            return "cpuCores=" + cpuCores + ", freq=" + Arrays.toString(cpuFreqs) + ", totalFreq=" + totalFreq + ", status=" +
                    Arrays.toString(cpuStatus);
        }
    }

    /**
     * 是否开启 PPS SDK
     */
    public boolean sdkEnabled;

    /**
     * Copied from PpsWrapper.isSdkUsed by fillReport.
     */
    public boolean sdkUsed;

    /**
     * Status code from PpsWrapper.getStatus: 0 ok, 1 library load failed, 2 not initialized, 3
     * disabled, 4 exception, or any other value returned by PPS.init.
     */
    public int initResultCode;

    /**
     * The reference is final, so callers fill the fields of this object in place instead of
     * replacing it.
     */
    public final CpuStats before = new CpuStats();

    public final CpuStats after = new CpuStats();
}
