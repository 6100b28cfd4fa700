package com.xiaomi.hy.dj.config;

/** Build-time settings of the game SDK. */
public class SDKConfig {
    /** Chooses URLConfig's test URLs at class load; off in a release. */
    public static boolean isTestUrl = false;
}
