// Stand-in for the mPaaS dynamic-release bundle callback that gives a bundle patch the app's context;
// the stand-in patcher needs none.
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.bundle.a;

import android.content.Context;

public final class ContextBundleCallback {
    public ContextBundleCallback(Context context) {
    }
}
