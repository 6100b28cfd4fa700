/*
 * Wraps the PPS SDK in a process-wide singleton that gates each call on configuration,
 * native-library state and init status. init reads two boolean flags from the default shared
 * preferences, loads the pps-jni library at most once, and when the SDK is enabled calls PPS.init;
 * status then holds either a local code or the value PPS.init returned. Requests and releases
 * reach the SDK only when isReady holds. Each token granted there is kept in pendingTokens with
 * its caller tag, so recycle can release leftovers before calling PPS.recycle and resetting to
 * not-initialized.
 */
package com.alipay.mobile.quinox.mtk.pps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.utils.SharedPreferenceUtil;
import com.mediatek.pps.CpuResource;
import com.mediatek.pps.GpuResource;
import com.mediatek.pps.IoResource;
import com.mediatek.pps.PPS;

import java.util.HashMap;
import java.util.Map;

public final class PpsWrapper {

    private static final String MTK_PPS_LOG_TAG = "PpsWrapper";
    private static final String CONFIG_ENABLE_MTK_PPS_SDK = "enable_mtk_pps_sdk";
    private static final String CONFIG_USE_MTK_PPS_SDK = "use_mtk_pps_sdk";

    /** 初始化成功 */
    private static final int STATUS_OK = 0;
    /** 动态库加载失败 */
    private static final int STATUS_LOAD_FAILED = 1;
    /** 未初始化 */
    private static final int STATUS_NOT_INIT = 2;
    /** 配置未开启 */
    private static final int STATUS_DISABLED = 3;
    /** init/recycle 抛出异常 */
    private static final int STATUS_INIT_EXCEPTION = 4;

    /**
     * Starts in the not-initialized state, the only state in which init does any work.
     */
    public PpsWrapper() {
        status = STATUS_NOT_INIT;
        pendingTokens = new HashMap<>();
    }
    /**
     * The JVM initializes this holder class on the first getInstance call, so the instance is
     * created lazily and only once.
     */
    public static final class SingletonHolder {
        public static final PpsWrapper instance = new PpsWrapper();
    }
    /**
     * 静态内部类实现单例
     */
    public static PpsWrapper getInstance(){
        return SingletonHolder.instance;
    }

    public int status;
    public boolean sdkEnabled;
    public boolean sdkUsed;
    /**
     * Maps each outstanding token to the from tag of its requester; releaseResource removes single
     * entries and releaseLeakedTokens clears the rest.
     */
    public final Map<String, String> pendingTokens;

    /**
     * Called only from recycle, so it runs under the wrapper's lock.
     */
    private void releaseLeakedTokens() {
        // request**Resource() 与 releaseResource() 未配对时，释放剩余的 token
        if (!pendingTokens.isEmpty()) {
            Log.e(MTK_PPS_LOG_TAG, "request**Resource() and releaseResource() do not match, unreleased token size: "+pendingTokens.size());

            for (Map.Entry<String, String> entry : pendingTokens.entrySet()) {
                String token = entry.getKey();
                Log.e(MTK_PPS_LOG_TAG, "unreleased token: " + token + ", from: " + entry.getValue());
                try {
                    // Each release has its own try, so one failure does not stop the remaining
                    // tokens from being released.
                    PPS.releaseResource(token);
                } catch (Throwable e) {
                    Log.e(MTK_PPS_LOG_TAG, "fail release resource", e);
                }
            }

            // The map is cleared after the loop, because removing entries while iterating would
            // break the entrySet iterator.
            pendingTokens.clear();
        }
    }

    /**
     * 加载 pps-jni 动态库，只尝试一次
     */
    public static boolean loadAttempted = false;
    /**
     * Also read by recycle, isReady and the three request methods; it stays false until a load
     * succeeds.
     */
    public static boolean libraryLoaded = false;
    public static boolean loadNativeLibrary() {
        if (loadAttempted) {
            // 避免重复加载
            return libraryLoaded;
        }

        // Set before the load is attempted, so a failed load is not retried on later calls.
        loadAttempted = true;
        // Devices below API 27 (O_MR1) are treated as unsupported and never try to load the
        // library.
        libraryLoaded = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
        if (libraryLoaded) {
            try {
                long cost = SystemClock.elapsedRealtime();
                System.loadLibrary("pps-jni");
                Log.d(MTK_PPS_LOG_TAG, "load pps-jni time: " + (SystemClock.elapsedRealtime() - cost));
            } catch (Throwable e) {
                libraryLoaded = false;
                Log.e(MTK_PPS_LOG_TAG, "fail load pps-jni so");
            }
        }
        return libraryLoaded;
    }

    /**
     * PPS 初始化
     *
     * @param ctx    context
     * @param silent 传给 PPS.init
     * @return 初始化状态码
     */
    public final synchronized int init(@NonNull Context ctx, boolean silent) {
        // Any state other than not-initialized returns the cached status, so a second init does
        // nothing until recycle resets it.
        if (status != STATUS_NOT_INIT) {
            return status;
        }

        // Both flags default to false, so with no stored config init ends as disabled (3).
        SharedPreferences conf = SharedPreferenceUtil.getInstance().getDefaultSharedPreference(ctx);
        sdkEnabled = conf.getBoolean(CONFIG_ENABLE_MTK_PPS_SDK, false);
        sdkUsed = conf.getBoolean(CONFIG_USE_MTK_PPS_SDK, false);

        if (sdkEnabled) {
            // Example: enabled on API 26 gives load failed (1); enabled, loaded, and PPS.init
            // returning 0 gives ok (0).
            status = loadNativeLibrary() ? initSdk(ctx, silent) : STATUS_LOAD_FAILED;
        } else {
            status = STATUS_DISABLED;
        }

        Log.d(MTK_PPS_LOG_TAG, "pps init status = " + status +
                ", enableSdk: " + sdkEnabled + ", useSdk: " + sdkUsed);

        return status;
    }

    private int initSdk(@NonNull Context ctx, boolean silentMode) {
        try {
            // With use off, the SDK is initialized and then recycled at once, so its return code
            // is reported but no session stays open; isReady still stays false because it requires
            // sdkUsed.
            if (sdkUsed) {
                long cost = SystemClock.elapsedRealtime();
                int ret = PPS.init(ctx, silentMode);
                Log.d(MTK_PPS_LOG_TAG, "PPS SDK init time: " + (SystemClock.elapsedRealtime() - cost));
                return ret;
            } else {
                int ret = PPS.init(ctx, silentMode);
                PPS.recycle();
                return ret;
            }
        } catch (Throwable e) {
            Log.e(MTK_PPS_LOG_TAG, "init/recycle failed", e);
            return STATUS_INIT_EXCEPTION;
        }
    }

    /**
     * Status is always reset to not-initialized, so a later init rereads the preferences and tries
     * again, but the library load is not retried.
     */
    public final synchronized void recycle() {
        Log.d(MTK_PPS_LOG_TAG, "recycle pps sdk");

        if (libraryLoaded) {
            // PPS.recycle also runs when init ended with an error code, as long as the library
            // loaded and both flags are on.
            if (status != STATUS_NOT_INIT && sdkEnabled && sdkUsed) {
                long cost = SystemClock.elapsedRealtime();

                // recycle 前先释放所有未释放的 token
                releaseLeakedTokens();

                try {
                    PPS.recycle();
                } catch (Throwable e) {
                    Log.e(MTK_PPS_LOG_TAG, "recycle failed", e);
                }
                Log.d(MTK_PPS_LOG_TAG, "recycle pps sdk time: " + (SystemClock.elapsedRealtime() - cost));
            }
        }

        // 恢复成未初始化
        status = STATUS_NOT_INIT;
    }

    public final synchronized boolean isReady() {
        // All four conditions are needed: status 0 alone is not enough, because init with use off
        // can also end with 0.
        return libraryLoaded && status == STATUS_OK && sdkEnabled && sdkUsed;
    }

    public final synchronized int getStatus() {
        return status;
    }

    /**
     * Reflects the preference read by the last init; it is false before any init.
     */
    public final boolean isSdkEnabled() {
        return sdkEnabled;
    }

    public final boolean isSdkUsed() {
        return sdkUsed;
    }

    /**
     * 保守的设置一个最大允许超时时间
     */
    private static final int MAX_TIMEOUT = 20_000; // ms

    /**
     * 申请 GPU 资源
     *
     * @param from    调用方标记
     * @param timeout 超时时间
     * @return GPU资源Token
     */
    public final synchronized String requestGpuResource(@NonNull String from, @IntRange(from = 1, to = MAX_TIMEOUT) int timeout) {
        // Returns null without logging when the library is not loaded.
        if (!libraryLoaded) {
            return null;
        }

        String token = null;
        if (isReady()) {
            // Clamps the timeout: 0 or a negative value becomes 20000, 50000 becomes 20000, and
            // 500 stays 500.
            timeout = timeout > 0 ? Math.min(timeout, MAX_TIMEOUT) : MAX_TIMEOUT;
            token = PPS.requireResource(new GpuResource.GpuResourceBuilder()
                    .setGpuLevel(0)
                    .setTimeout(timeout)
                    .create());
            // The token is kept with its caller tag until releaseResource or recycle drops it.
            pendingTokens.put(token, from);
        }

        // The log shows the clamped timeout, and a null token when the wrapper was not ready.
        Log.d(MTK_PPS_LOG_TAG, "request gpu resource, from: " + from + ", timeout: " + timeout + ", token: " + token);
        return token;
    }

    /**
     * 申请 IO 资源
     *
     * @param from    调用方标记
     * @param timeout 超时时间
     * @return IO资源Token
     */
    public final synchronized String requestIoResource(@NonNull String from, @IntRange(from = 1, to = MAX_TIMEOUT) int timeout) {
        if (!libraryLoaded) {
            return null;
        }

        String token = null;
        if (isReady()) {
            // Same clamping and token tracking as requestGpuResource.
            timeout = timeout > 0 ? Math.min(timeout, MAX_TIMEOUT) : MAX_TIMEOUT;
            token = PPS.requireResource(new IoResource.IoResourceBuilder()
                    .setIoLevel(0)
                    .setTimeout(timeout)
                    .create());
            pendingTokens.put(token, from);
        }

        Log.d(MTK_PPS_LOG_TAG, "request io resource, from: " + from + ", timeout: " + timeout + ", token: " + token);
        return token;
    }

    /**
     * 申请 CPU 资源
     *
     * @param from    调用方标记
     * @param timeout 超时时间
     * @return CPU资源Token
     */
    public final synchronized String requestCpuResource(@NonNull String from, @IntRange(from = 1, to = MAX_TIMEOUT) int timeout) {
        if (!libraryLoaded) {
            return null;
        }

        String token = null;
        if (isReady()) {
            // Same clamping and token tracking as requestGpuResource.
            timeout = timeout > 0 ? Math.min(timeout, MAX_TIMEOUT) : MAX_TIMEOUT;
            token = PPS.requireResource(new CpuResource.CpuResourceBuilder()
                    .setCpuLevel(0)
                    .setTimeout(timeout)
                    .create());
            pendingTokens.put(token, from);
        }

        Log.d(MTK_PPS_LOG_TAG, "request cpu resource, from: " + from + ", timeout: " + timeout + ", token: " + token);
        return token;
    }

    /**
     * 释放从 requestCpuResource, requestIoResource, requestGpuResource 返回的 token
     *
     * @param resourceToken 通过 request**Resource() 接口获得的 token
     */
    public final synchronized void releaseResource(@Nullable String resourceToken) {
        // A null token or a wrapper that is not ready makes this a no-op, and any pending entry
        // stays in place.
        if (resourceToken != null && isReady()) {
            // remove returns the caller tag for the log, or null for a token this wrapper never
            // recorded; the SDK release is attempted in both cases.
            Log.d(MTK_PPS_LOG_TAG, "release resourceToken: " + resourceToken + ", from: " + pendingTokens.remove(resourceToken));
            PPS.releaseResource(resourceToken);
        }
    }
}
