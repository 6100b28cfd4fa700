// Stand-in for the mPaaS Quinox framework's BundleResHelper: reads the package table of an APK's
// resources.arsc.
package com.alipay.mobile.quinox.bundle.tools;

import android.util.SparseArray;

import com.alipay.mobile.quinox.utils.StreamUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class BundleResHelper {
    private static final int RES_TABLE_TYPE = 0x0002;
    private static final int RES_TABLE_PACKAGE_TYPE = 0x0200;

    /** Package id to package name for each package chunk of the APK's resource table, or null. */
    public static SparseArray<String> readPackageFromArsc(String apkPath) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(apkPath);
            ZipEntry entry = zip.getEntry("resources.arsc");
            if (entry == null) {
                return null;
            }
            byte[] data = new byte[(int) entry.getSize()];
            InputStream in = zip.getInputStream(entry);
            new DataInputStream(in).readFully(data);
            in.close();
            ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            if (buf.getShort(0) != RES_TABLE_TYPE) {
                return null;
            }
            SparseArray<String> packages = new SparseArray<>();
            // chunks follow the table header: each starts with type (u16), header size (u16), size (u32)
            for (int pos = buf.getShort(2); pos + 8 <= data.length; pos += buf.getInt(pos + 4)) {
                if (buf.getShort(pos) == RES_TABLE_PACKAGE_TYPE) {
                    StringBuilder name = new StringBuilder();
                    for (int i = pos + 12; i < pos + 12 + 256; i += 2) {
                        char c = buf.getChar(i);
                        if (c == 0) break;
                        name.append(c);
                    }
                    packages.put(buf.getInt(pos + 8), name.toString());
                }
                if (buf.getInt(pos + 4) <= 0) break;
            }
            return packages;
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtil.closeSafely(zip);
        }
    }
}
