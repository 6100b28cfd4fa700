// Stand-in for the mPaaS Quinox framework's FileUtil.
package com.alipay.mobile.quinox.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {
    public static File[] listFiles(File dir, FilenameFilter filter) {
        return dir == null ? null : dir.listFiles(filter);
    }

    public static void copySingleFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = null;
        try {
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            StreamUtil.closeSafely(in);
            StreamUtil.closeSafely(out);
        }
    }

    public static boolean deleteSingleFileImmediately(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    public static void deleteSingleFile(String path) {
        new File(path).deleteOnExit();
    }
}
