// Stand-in for the mPaaS Quinox framework's IBundle: an installed bundle.
package com.alipay.mobile.quinox.bundle;

public interface IBundle {
    /** Path of the bundle's file. */
    String getLocation();
}
