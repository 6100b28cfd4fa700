// Stand-in for the mPaaS transport TransportCallback: events of one request.
package com.alipay.mobile.common.transport;

public interface TransportCallback {
    void onCancelled(Request request);

    void onFailed(Request request, int code, String message);

    void onPostExecute(Request request, Response response);

    void onPreExecute(Request request);

    void onProgressUpdate(Request request, double progress);
}
