// Stand-in for the mPaaS APMap adapter's AdapterMarker: a marker on the map; moving it redraws the map.
package com.alipay.mobile.apmap.model;

import android.view.View;

public class AdapterMarker {
    public final AdapterBitmapDescriptor icon;
    private final View map;
    private AdapterLatLng position;

    public AdapterMarker(View map, AdapterMarkerOptions options) {
        this.map = map;
        this.icon = options.icon;
        this.position = options.position;
    }

    public AdapterLatLng getPosition() {
        return position;
    }

    public void setPosition(AdapterLatLng position) {
        this.position = position;
        map.invalidate();
    }
}
