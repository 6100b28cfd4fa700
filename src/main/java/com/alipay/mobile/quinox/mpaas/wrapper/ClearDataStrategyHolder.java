/*
 * Lazily loads a clear-data strategy whose class name comes from the manifest key
 * "ClearDataStrategy". It creates that class reflectively and caches its enable flag and two
 * whitelists in static fields. Each getter calls init first, and init runs its body at most once
 * under double-checked locking.
 */
package com.alipay.mobile.quinox.mpaas.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.util.MpaasPropertiesUtil;
import com.alipay.mobile.quinox.utils.LogUtil;
import com.alipay.mobile.quinox.utils.ReflectUtil;

import java.util.List;

public class ClearDataStrategyHolder {
    /**
     * Stays true when no class is configured or loading fails before it is assigned.
     */
    public static volatile boolean enabled = true;
    /**
     * Volatile so the unsynchronized first check sees the flag published inside the lock.
     */
    public static volatile boolean initialized = false;
    public static List<String> spWhiteList = null;
    public static List<String> dbWhiteList = null;
    public static boolean isEnabled(Context context) {
        init(context);
        return enabled;
    }

    /**
     * Returns null when the strategy is disabled, absent or failed to load.
     */
    public static List<String> getSpWhiteList(Context context) {
        try {
            init(context);
            return spWhiteList;
        } catch (Exception e) {
            LogUtil.d("StartupSafeguard", "ClearDataStrategyV2.getSPWhiteList exception:" + e.toString());
        }
        return null;
    }

    public static List<String> getDbWhiteList(Context context) {
        try {
            init(context);
            return dbWhiteList;
        } catch (Exception e) {
            LogUtil.d("StartupSafeguard", "ClearDataStrategyV2.getDBWhiteList exception:" + e.toString());
        }
        return null;
    }

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        synchronized (ClearDataStrategyHolder.class) {
            // Rechecked under the lock because another thread may have finished init while this
            // one waited.
            if (initialized) {
                return;
            }
            String className = MpaasPropertiesUtil.getKeyFromManifest(context, "ClearDataStrategy");
            LoggerFactory.getTraceLogger().debug("StartupSafeguard", "ClearDataStrategyV2.init className:" + className);
            if (!TextUtils.isEmpty(className)) {
                try {
                    Class<?> clearDataStrategyClazz = Class.forName(className);
                    Object instance = clearDataStrategyClazz.newInstance();
                    // If the method returns null, the unboxing throws, the catch below runs and
                    // enabled keeps its earlier value.
                    enabled = (Boolean) ReflectUtil.invokeMethod(instance, "enableClearDataStrategy");
                    LoggerFactory.getTraceLogger().debug("StartupSafeguard", "ClearDataStrategyV2.init enableClearDataStrategy:" + enabled);
                    // The whitelists are only fetched when enabled, so they stay null otherwise.
                    if (enabled) {
                        spWhiteList = (List<String>)ReflectUtil.invokeMethod(instance, "getSPWhiteList");
                        LoggerFactory.getTraceLogger().debug("StartupSafeguard", "ClearDataStrategyV2.init spWhiteList:" + JSON.toJSONString(spWhiteList));
                        dbWhiteList = (List<String>) ReflectUtil.invokeMethod(instance, "getDBWhiteList");
                        LoggerFactory.getTraceLogger().debug("StartupSafeguard", "ClearDataStrategyV2.init getDBWhiteList:" + JSON.toJSONString(dbWhiteList));
                    }
                } catch (Exception e) {
                    LoggerFactory.getTraceLogger().debug("StartupSafeguard", "ClearDataStrategyV2.init e:" + e.toString());
                }
            }
            // Set even after a failure, so a broken strategy class is never retried.
            initialized = true;
        }
    }
}
