// Stand-in for the mPaaS APMap adapter's AdapterCameraUpdateFactory: a camera update is the new
// camera position.
package com.alipay.mobile.apmap;

import com.alipay.mobile.apmap.model.AdapterCameraPosition;

public class AdapterCameraUpdateFactory {
    public static AdapterCameraPosition newCameraPosition(AdapterCameraPosition position) {
        return position;
    }
}
