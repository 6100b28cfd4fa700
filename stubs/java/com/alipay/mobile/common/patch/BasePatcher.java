// Stand-in for the mPaaS BasePatcher: applies a bsdiff binary diff (through jbsdiff), checking the
// diff's MD5 before and the new file's MD5 after.
package com.alipay.mobile.common.patch;

import com.alipay.mobile.quinox.security.Md5Verifier;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public final class BasePatcher {

    public static boolean patcher(String newPath, String oldPath, String diffPath, String newMd5, String diffMd5) throws Exception {
        File diff = new File(diffPath);
        if (!diffMd5.equalsIgnoreCase(Md5Verifier.genFileMd5sum(diff))) {
            return false;
        }
        File target = new File(newPath);
        OutputStream out = new FileOutputStream(target);
        try {
            Patch.patch(Files.readAllBytes(new File(oldPath).toPath()), Files.readAllBytes(diff.toPath()), out);
        } finally {
            out.close();
        }
        if (newMd5.equalsIgnoreCase(Md5Verifier.genFileMd5sum(target))) {
            return true;
        }
        target.delete();
        return false;
    }
}
