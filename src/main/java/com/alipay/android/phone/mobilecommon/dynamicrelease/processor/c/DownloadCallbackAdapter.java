/*
 * Forwards the transport layer's download lifecycle events (start, progress, completion, failure,
 * cancellation) to a dynamic-release callback, tagging each event with the resource id and with
 * whether the download is a diff. A null callback means nothing is forwarded, and any Throwable
 * the callback throws is logged and swallowed, so it never propagates back into the transport
 * code.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.c;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.mobile.common.transport.Request;
import com.alipay.mobile.common.transport.Response;
import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.quinox.utils.TraceLogger;

public final class DownloadCallbackAdapter implements TransportCallback {
    /**
     * May be null; each event method checks it before forwarding, and with null the adapter only
     * logs.
     */
    public final IDynamicReleaseCallback callback;
    /**
     * True when the request fetches a diff file rather than the full resource; it is passed
     * unchanged with every event, so the receiver can tell the two downloads of one resource
     * apart.
     */
    public final boolean isDiff;
    /**
     * Identifies the resource in every forwarded event; the Request object itself is only logged,
     * never passed on.
     */
    public final String resId;

    public DownloadCallbackAdapter(String resId, boolean isDiff, IDynamicReleaseCallback callback) {
        this.callback = callback;
        this.resId = resId;
        this.isDiff = isDiff;
    }

    @Override
    public final void onCancelled(Request request) {
        TraceLogger.i("DynamicRelease", "onCancelled(request=" + request + ")");
        if (this.callback != null) {
            try {
                this.callback.onDownloadCancelled(this.resId, this.isDiff);
            } catch (Throwable e) {
                TraceLogger.w("DynamicRelease", e);
            }
        }
    }

    @Override
    public final void onFailed(Request request, int code, String message) {
        TraceLogger.w("DynamicRelease", "onFailed(request=" + request + ", code=" + code + ", msg=" + message + ")");
        if (this.callback != null) {
            try {
                this.callback.onDownloadFailed(this.resId, code, message, this.isDiff);
            } catch (Throwable e) {
                TraceLogger.w("DynamicRelease", e);
            }
        }
    }

    @Override
    public final void onPostExecute(Request request, Response response) {
        TraceLogger.d("DynamicRelease", "onPostExecute(request=" + request + ", response=" + response + ")");
        if (this.callback != null) {
            try {
                this.callback.onPostDownload(this.resId, this.isDiff);
            } catch (Throwable e) {
                TraceLogger.w("DynamicRelease", e);
            }
        }
    }

    @Override
    public final void onPreExecute(Request request) {
        TraceLogger.d("DynamicRelease", "onPreExecute(request=" + request + ")");
        if (this.callback != null) {
            try {
                this.callback.onPreDownload(this.resId, this.isDiff);
            } catch (Throwable e) {
                TraceLogger.w("DynamicRelease", e);
            }
        }
    }

    @Override
    public final void onProgressUpdate(Request request, double progress) {
        if (this.callback != null) {
            try {
                this.callback.onDownloadProgressUpdate(this.resId, progress, this.isDiff);
            } catch (Throwable e) {
                TraceLogger.w("DynamicRelease", e);
            }
        }
    }
}
