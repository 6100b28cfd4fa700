// Stand-in for the mPaaS Nebula H5PageReadyListener.
package com.alipay.mobile.h5container.api;

public interface H5PageReadyListener {
    void getH5Page(H5Page page);
}
