// Stand-in for the mPaaS Nebula H5Page.
package com.alipay.mobile.h5container.api;

import android.os.Bundle;
import android.view.View;

public interface H5Page {
    void loadUrl(String url);

    View getContentView();

    /** The page's start parameters. */
    Bundle getParams();
}
