// Stand-in for the mPaaS BundleZipDetector: a file is a zip when it starts with the local file header "PK\3\4".
package com.alipay.mpaas.bundle.d;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class BundleZipDetector implements BundlePatchSource {
    @Override
    public boolean isZipFile(File file) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            return in.readInt() == 0x504b0304;
        } catch (IOException e) {
            return false;
        } finally {
            com.alipay.mobile.quinox.utils.StreamUtil.closeSafely(in);
        }
    }
}
