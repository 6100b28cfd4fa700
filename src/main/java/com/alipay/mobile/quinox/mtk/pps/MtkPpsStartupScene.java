/*
 * Tracks one startup window. requestResources takes CPU, IO and GPU tokens from the shared
 * PpsWrapper singleton, and releaseResources hands them back. captureBeforeStats and
 * captureAfterStats snapshot the core count, online state and frequencies through CpuInfoUtil.
 * fillReport copies the wrapper's enabled and used flags and its init status into the report, and
 * buildReportMap flattens all of it into string entries whose keys start with mtk_pps_. Requests
 * and releases act only while the wrapper reports ready, so without the SDK the tokens stay null
 * and only the CPU snapshots carry data.
 */
package com.alipay.mobile.quinox.mtk.pps;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.alipay.mobile.quinox.log.Log;

import java.util.HashMap;
import java.util.Map;

public final class MtkPpsStartupScene {
    private static final String MTK_PPS_LOG_TAG = "MtkPpsStartupScene";
    private static final String EXTRA_PREFIX = "mtk_pps_";
    private static final String EXTRA_ENABLE_PPS_SDK = "enable_pps_sdk";
    private static final String EXTRA_USE_PPS_SDK = "use_pps_sdk";
    private static final String EXTRA_INIT_RESULT_CODE = "initResultCode";
    private static final String EXTRA_CPU_CORE = "cpuCore";
    private static final String EXTRA_BEFORE_NAME = "before";
    private static final String EXTRA_AFTER_NAME = "after";
    /**
     * Timeout in milliseconds for each resource request; PpsWrapper also clamps requests to its
     * own 20000 ms bound.
     */
    private static final int MAX_TIMEOUT = 20_000; // ms

    /**
     * The reference is final but the object is mutable: fillReport and both capture methods write
     * into this one instance, and buildReportMap reads it.
     */
    public final PpsReportData report = new PpsReportData();
    /**
     * Holds a token from the wrapper, or null when the wrapper was not ready or the token was
     * already released.
     */
    public String cpuToken;
    public String ioToken;
    public String gpuToken;
    /**
     * Set by captureAfterStats; buildReportMap checks it to decide whether an after snapshot still
     * has to be taken.
     */
    public boolean resourcesLoaded;

    public MtkPpsStartupScene() {
        cpuToken = null;
        ioToken = null;
        gpuToken = null;
    }

    /**
     * Reads the wrapper's state at call time, so call it after PpsWrapper.init; before init the
     * status is the not-initialized code 2 and both flags are false.
     */
    public final void fillReport() {
        PpsWrapper pps = PpsWrapper.getInstance();
        report.sdkEnabled = pps.isSdkEnabled();
        report.sdkUsed = pps.isSdkUsed();
        report.initResultCode = pps.getStatus();
    }

    /**
     * If the wrapper is not ready, for example after recycle reset its status, nothing happens and
     * the tokens keep their values.
     */
    public final void releaseResources() {
        PpsWrapper pps = PpsWrapper.getInstance();
        if (pps.isReady()) {
            long cost = SystemClock.elapsedRealtime();
            // Each token is set to null after release so that a second releaseResources call
            // passes null, which releaseResource ignores.
            pps.releaseResource(cpuToken);
            cpuToken = null;

            pps.releaseResource(ioToken);
            ioToken = null;

            pps.releaseResource(gpuToken);
            gpuToken = null;
            Log.d(MTK_PPS_LOG_TAG, "elapse 3 resource time: " + (SystemClock.elapsedRealtime() - cost));
        }
    }

    /**
     * 获取当前 CPU 统计信息并填充到 before
     */
    public final void captureBeforeStats() {
        fillCpuStats(report.before);
    }

    /**
     * 获取当前 CPU 统计信息并填充到 after
     */
    public final void captureAfterStats() {
        fillCpuStats(report.after);
        // Marks the after snapshot as taken even when every sysfs read returned -1 or null.
        resourcesLoaded = true;
    }

    @NonNull
    public final Map<String, String> buildReportMap() {
        HashMap<String, String> extra = new HashMap<>();

        // 若还未采集过 after 数据，在这里补采一次
        if (!resourcesLoaded) {
            // This also sets resourcesLoaded, so a second buildReportMap reuses the same after
            // snapshot instead of sampling again.
            captureAfterStats();
        }

        putReportEntry(extra, EXTRA_ENABLE_PPS_SDK, String.valueOf(report.sdkEnabled));
        putReportEntry(extra, EXTRA_USE_PPS_SDK, String.valueOf(report.sdkUsed));
        putReportEntry(extra, EXTRA_INIT_RESULT_CODE, String.valueOf(report.initResultCode));
        // The core count comes from the before snapshot; if captureBeforeStats was never called it
        // is 0, and the before arrays export as the text null.
        putReportEntry(extra, EXTRA_CPU_CORE, String.valueOf(report.before.cpuCores));
        // Example: the name before yields mtk_pps_before_cpuCore, mtk_pps_before_freq,
        // mtk_pps_before_totalFreq and mtk_pps_before_status.
        report.before.exportTo(EXTRA_BEFORE_NAME, extra);
        report.after.exportTo(EXTRA_AFTER_NAME, extra);

        Log.d(MTK_PPS_LOG_TAG, "report data: " + report);
        return extra;
    }

    public final void requestResources(@NonNull String from) {
        PpsWrapper pps = PpsWrapper.getInstance();
        if (pps.isReady()) {
            long cost = SystemClock.elapsedRealtime();
            // Requests run in the order CPU, IO, GPU; the wrapper also records each granted token
            // in its pending map until it is released.
            cpuToken = pps.requestCpuResource(from, MAX_TIMEOUT);
            ioToken = pps.requestIoResource(from, MAX_TIMEOUT);
            gpuToken = pps.requestGpuResource(from, MAX_TIMEOUT);
            Log.d(MTK_PPS_LOG_TAG, "request cpu,io,gpu time: " + (SystemClock.elapsedRealtime() - cost));
        }
    }

    /**
     * 获取最新的 CPU 统计信息，并填充到 <code>to</code> 参数中
     *
     * @param to 用于接收CPU统计信息的容器
     */
    public static void fillCpuStats(@NonNull PpsReportData.CpuStats to) {
        // getCpuCount is cached after its first call, but online state and frequencies are reread
        // from sysfs on each call, so before and after can differ. When the count is -1, both
        // arrays are null and totalFreq becomes -1.
        to.cpuCores = CpuInfoUtil.getCpuCount();
        to.cpuStatus = CpuInfoUtil.getOnlineCpus();
        to.cpuFreqs = CpuInfoUtil.getCpuFreqs();
        to.totalFreq = CpuInfoUtil.sumPositive(to.cpuFreqs);
    }

    /**
     * Example: the key cpuCore becomes mtk_pps_cpuCore; an existing entry with the same key is
     * replaced.
     */
    public static void putReportEntry(Map<String, String> map, String key, String value) {
        map.put(EXTRA_PREFIX + key, value);
    }
}
