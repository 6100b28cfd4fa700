// Stand-in for the mPaaS Quinox framework's IOUtil.
package com.alipay.mobile.quinox.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

public final class IOUtil {
    /** The file's text, trimmed, or null if it cannot be read. */
    public static String readStringFromFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(path));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8").trim();
        } catch (Exception e) {
            return null;
        } finally {
            StreamUtil.closeSafely(in);
        }
    }
}
