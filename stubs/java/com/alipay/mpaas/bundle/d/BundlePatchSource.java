// Stand-in for the mPaaS bundle patch source type: tells a zip file (a bundle patch) from a binary diff.
package com.alipay.mpaas.bundle.d;

import java.io.File;

public interface BundlePatchSource {
    boolean isZipFile(File file);
}
