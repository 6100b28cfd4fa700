// Stand-in for the mPaaS tiny-app proxy's TinyAppPkgUtils: reads a file of the tiny app's installed
// package, the folder that the page's start parameter "installPath" names.
package com.alipay.mobile.nebulaappproxy.utils.pkg;

import android.os.Bundle;

import com.alipay.mobile.h5container.api.H5Page;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class TinyAppPkgUtils {
    /** The file's bytes, or null without a package or such a file. */
    public static byte[] getData(H5Page page, String name) {
        Bundle params = page == null ? null : page.getParams();
        String installPath = params == null ? null : params.getString("installPath");
        if (installPath == null) {
            return null;
        }
        try {
            return Files.readAllBytes(new File(installPath, name).toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
