package com.xiaomi.hy.dj;

/** Hears the end of HyDJ.init on the main thread: exactly one of the two calls. */
public interface InitCallback {
    void onInitCompleted();

    /**
     * msg is the server's errMsg, "retCode N", or an exception's text.
     */
    void onInitFail(String msg);
}
