// Stand-in for the mPaaS Quinox framework's StringUtil.
package com.alipay.mobile.quinox.utils;

public final class StringUtil {
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
