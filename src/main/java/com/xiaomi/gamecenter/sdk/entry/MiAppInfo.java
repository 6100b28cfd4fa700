package com.xiaomi.gamecenter.sdk.entry;

/** What the SDK knows of the game-center service on this device. */
public class MiAppInfo {
    /** versionCode of com.xiaomi.gamecenter.sdk.service, 0 when it is not installed; set by each init. */
    public static int sServiceVerCode;
}
