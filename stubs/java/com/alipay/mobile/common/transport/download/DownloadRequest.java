// Stand-in for the mPaaS transport DownloadRequest: a URL to save at a path.
package com.alipay.mobile.common.transport.download;

import com.alipay.mobile.common.transport.Request;

public class DownloadRequest extends Request {
    String path;
    boolean onlyWifi;

    public DownloadRequest(String url) {
        super(url);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setOnlyWifiRequest(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }
}
