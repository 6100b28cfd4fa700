// Stand-in for the mPaaS APMap adapter's AdapterBitmapDescriptorFactory.
package com.alipay.mobile.apmap.model;

public class AdapterBitmapDescriptorFactory {
    public static AdapterBitmapDescriptor fromResource(int resourceId) {
        return new AdapterBitmapDescriptor(resourceId);
    }
}
