/*
 * Turns bytes into lower-case hex text, two digits per byte.
 */
package com.xiaomi.gamecenter.sdk.protocol;

public class HmacSHA1Encryption {
    /** Lower-case hex, two digits a byte. */
    public static StringBuilder bytesToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask drops sign extension: byte -1 gives "ff".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex;
    }
}
