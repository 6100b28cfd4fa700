// Stand-in for the mPaaS dynamic-release DownloadScheduler: the trigger of one round of fetching
// ("when") and the download requests it started.
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor;

import com.alipay.mobile.common.transport.download.DownloadRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DownloadScheduler {
    public final String when;
    public final List<DownloadRequest> requests = new CopyOnWriteArrayList<>();

    public DownloadScheduler(String when) {
        this.when = when;
    }

    public void enqueue(DownloadRequest request) {
        requests.add(request);
    }
}
