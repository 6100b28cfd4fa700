// Stand-in for the mPaaS dynamic-release RPC model: the kind of a released resource.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper;

public enum DynamicResourceBizType {
    BUNDLE
}
