// Stand-in for the mPaaS Nebula URL helper.
package com.alipay.mobile.nebula.util;

import android.net.Uri;

public class H5UrlHelper {
    public static Uri parseUrl(String url) {
        return Uri.parse(url);
    }
}
