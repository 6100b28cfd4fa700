// Stand-in for the mPaaS Nebula H5Page.
package com.alipay.mobile.h5container.api;

import android.view.View;

public interface H5Page {
    void loadUrl(String url);

    View getContentView();
}
