// Stand-in for the mPaaS APMap adapter's AdapterMyLocationStyle: the colours of the my-location
// accuracy circle.
package com.alipay.mobile.apmap.model;

public class AdapterMyLocationStyle {
    public int radiusFillColor;
    public int strokeColor;

    public AdapterMyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public AdapterMyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }
}
