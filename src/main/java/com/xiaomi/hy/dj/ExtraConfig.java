package com.xiaomi.hy.dj;

/** Switches of the game SDK beyond its URLs. */
public class ExtraConfig {
    /** Sends the account init over the MiLink channel first (HTTP follows when it gives nothing). */
    public static boolean milink = true;

    /**
     * Reads the public field as it stands when called.
     */
    public static boolean isMilink() {
        return milink;
    }
}
