/*
 * MD5 digests of byte arrays and of files, turned to hex by HmacSHA1Encryption.bytesToHexString;
 * the file form feeds the digest in 8 KB chunks, so a file is not loaded whole into memory.
 */
package cn.com.wali.basetool.utils;

import com.xiaomi.gamecenter.sdk.protocol.HmacSHA1Encryption;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests, in lower-case hex unless said otherwise. */
public class MD5 {
    public static byte[] getMD5_bin(byte[] data) {
        return digest().digest(data);
    }

    public static String getMD5(byte[] data) {
        return HmacSHA1Encryption.bytesToHexString(getMD5_bin(data)).toString();
    }

    /** The middle 16 of the 32 hex digits. */
    public static String getMD5_16(byte[] data) {
        // Hex digits 8 through 23 are kept, which are bytes 4 to 11 of the 16-byte digest.
        return getMD5(data).substring(8, 24);
    }

    /** null when the file cannot be read. */
    public static String getFileMD5(String path) {
        MessageDigest md5 = digest();
        // try-with-resources closes the stream both after the last read and when a read throws.
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md5.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return HmacSHA1Encryption.bytesToHexString(md5.digest()).toString();
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this wrap is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
