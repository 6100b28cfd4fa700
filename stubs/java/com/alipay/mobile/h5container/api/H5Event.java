// Stand-in for the mPaaS Nebula H5Event: one call from the page, its action and parameters, and
// the page (in its activity) that made it.
package com.alipay.mobile.h5container.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

public class H5Event {
    /** The errors a page call can get; the page sees the ordinal. */
    public enum Error {
        NONE, NOT_FOUND, INVALID_PARAM, UNKNOWN_ERROR
    }

    private final String action;
    private final JSONObject param;
    private final H5PageImpl page;

    public H5Event(String action, JSONObject param, H5PageImpl page) {
        this.action = action;
        this.param = param;
        this.page = page;
    }

    public String getAction() {
        return action;
    }

    public JSONObject getParam() {
        return param;
    }

    public H5Page getH5page() {
        return page;
    }

    public Activity getActivity() {
        return page.getActivity();
    }
}
