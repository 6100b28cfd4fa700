// Stand-in for the mPaaS Quinox framework's StreamUtil.
package com.alipay.mobile.quinox.utils;

import java.io.Closeable;

public final class StreamUtil {
    public static void closeSafely(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (Exception ignored) {
        }
    }
}
