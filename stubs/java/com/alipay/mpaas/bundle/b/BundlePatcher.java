// Stand-in for the mPaaS BundlePatcher: a bundle patch is a zip of the bundle's changed entries;
// the new bundle is the old one with those entries replaced or added.
package com.alipay.mpaas.bundle.b;

import com.alipay.mobile.quinox.utils.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class BundlePatcher {
    private final BundlePatchTask task;

    public BundlePatcher(BundlePatchTask task) {
        this.task = task;
    }

    /** baseApk and libDirs hold the app's native libraries; this stand-in's bundles carry their own. */
    public boolean patch(File baseApk, File[] libDirs, File oldBundle, File newBundle, File diff) throws IOException {
        if (!task.source.isZipFile(oldBundle) || !task.source.isZipFile(diff)) {
            return false;
        }
        ZipFile patch = new ZipFile(diff);
        ZipFile old = new ZipFile(oldBundle);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(newBundle));
        try {
            Set<String> written = new HashSet<>();
            copyEntries(patch, out, written);
            copyEntries(old, out, written);
        } finally {
            StreamUtil.closeSafely(out);
            StreamUtil.closeSafely(patch);
            StreamUtil.closeSafely(old);
        }
        return true;
    }

    private static void copyEntries(ZipFile zip, ZipOutputStream out, Set<String> written) throws IOException {
        for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = entries.nextElement();
            if (!written.add(entry.getName())) {
                continue;
            }
            out.putNextEntry(new ZipEntry(entry.getName()));
            InputStream in = zip.getInputStream(entry);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.closeEntry();
        }
    }
}
