// Stand-in for the mPaaS APMap adapter's AdapterLatLng: a point in degrees, as the AMap point it
// adapts.
package com.alipay.mobile.apmap.model;

import com.amap.api.services.core.LatLonPoint;

public class AdapterLatLng extends LatLonPoint {
    public AdapterLatLng(double latitude, double longitude) {
        super(latitude, longitude);
    }

    @Override
    public String toString() {
        return "(" + getLatitude() + ", " + getLongitude() + ")";
    }
}
