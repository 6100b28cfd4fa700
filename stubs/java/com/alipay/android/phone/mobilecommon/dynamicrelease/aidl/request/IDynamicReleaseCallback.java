// Stand-in for the mPaaS dynamic-release IDynamicReleaseCallback: download events of one resource.
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request;

public interface IDynamicReleaseCallback {
    void onPreDownload(String resId, boolean isDiff);

    void onDownloadProgressUpdate(String resId, double progress, boolean isDiff);

    void onPostDownload(String resId, boolean isDiff);

    void onDownloadFailed(String resId, int code, String message, boolean isDiff);

    void onDownloadCancelled(String resId, boolean isDiff);
}
