// Stand-in for the mPaaS APMap adapter's AdapterBitmapDescriptor: a marker image, by resource id.
package com.alipay.mobile.apmap.model;

public class AdapterBitmapDescriptor {
    public final int resourceId;

    AdapterBitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
