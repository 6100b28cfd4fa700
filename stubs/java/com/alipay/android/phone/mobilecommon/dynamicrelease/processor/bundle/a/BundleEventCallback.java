// Stand-in for the mPaaS dynamic-release bundle event callback; the stand-in patcher sends it no events.
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.bundle.a;

public final class BundleEventCallback {
}
