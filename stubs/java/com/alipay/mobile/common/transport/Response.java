// Stand-in for the mPaaS transport Response: the HTTP status of a finished request.
package com.alipay.mobile.common.transport;

public class Response {
    public final int code;

    public Response(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "Response{" + code + "}";
    }
}
