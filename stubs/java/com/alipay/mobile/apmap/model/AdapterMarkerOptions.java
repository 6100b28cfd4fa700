// Stand-in for the mPaaS APMap adapter's AdapterMarkerOptions: a new marker's place and image.
package com.alipay.mobile.apmap.model;

public class AdapterMarkerOptions {
    public AdapterLatLng position;
    public AdapterBitmapDescriptor icon;

    public AdapterMarkerOptions position(AdapterLatLng position) {
        this.position = position;
        return this;
    }

    public AdapterMarkerOptions icon(AdapterBitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
