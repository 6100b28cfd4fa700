// Stand-in for the mPaaS Nebula resource request.
package com.alipay.mobile.nebula.webview;

import android.net.Uri;

public interface APWebResourceRequest {
    Uri getUrl();

    String getMethod();
}
