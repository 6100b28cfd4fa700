// Stand-in for the mPaaS transport Request: a URL and the callback for its events.
package com.alipay.mobile.common.transport;

public class Request {
    private final String url;
    private TransportCallback callback;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public TransportCallback getTransportCallback() {
        return callback;
    }

    public void setTransportCallback(TransportCallback callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        return url;
    }
}
