// Stand-in for the mPaaS Nebula H5BridgeContext: answers one page call, and sends events to the
// page. Both run as script in the page: AlipayJSBridge.callback(id, result) and
// AlipayJSBridge.trigger(event, param), which the page defines.
package com.alipay.mobile.h5container.api;

import android.app.Activity;
import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

public class H5BridgeContext {
    private final H5PageImpl page;
    private final String callbackId;

    public H5BridgeContext(H5PageImpl page, String callbackId) {
        this.page = page;
        this.callbackId = callbackId;
    }

    public Activity getActivity() {
        return page.getActivity();
    }

    public void sendBridgeResult(JSONObject result) {
        page.evaluate("window.AlipayJSBridge && AlipayJSBridge.callback(" + JSON.toJSONString(callbackId)
                + ", " + result.toJSONString() + ")", null);
    }

    public void sendError(int error, String message) {
        JSONObject result = new JSONObject();
        result.put("error", error);
        result.put("errorMessage", message);
        sendBridgeResult(result);
    }

    public void sendToWeb(String event, JSONObject param, ValueCallback<String> callback) {
        page.evaluate("window.AlipayJSBridge && AlipayJSBridge.trigger(" + JSON.toJSONString(event)
                + ", " + param.toJSONString() + ")", callback);
    }
}
