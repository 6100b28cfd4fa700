// Stand-in for the mPaaS Nebula core's TinyAppParamUtils: the tiny app's id, the start parameter
// "appId" of the page that made the call.
package com.alipay.mobile.nebulacore.util;

import android.os.Bundle;

import com.alipay.mobile.h5container.api.H5Event;

public class TinyAppParamUtils {
    public static String getAppId(H5Event event) {
        Bundle params = event.getH5page() == null ? null : event.getH5page().getParams();
        return params == null ? null : params.getString("appId");
    }
}
