// Stand-in for the mPaaS BundlePatchTask: what a bundle patch runs with.
package com.alipay.mpaas.bundle.b;

import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.bundle.a.BundleEventCallback;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.bundle.a.ContextBundleCallback;
import com.alipay.mpaas.bundle.d.BundlePatchSource;

public final class BundlePatchTask {
    final BundlePatchSource source;

    /** The stand-in patcher sends no events and needs no context, so only the source is kept. */
    public BundlePatchTask(BundlePatchSource source, ContextBundleCallback contextCallback, BundleEventCallback eventCallback) {
        this.source = source;
    }
}
