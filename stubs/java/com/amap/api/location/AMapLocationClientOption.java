// Stand-in for the AMap location SDK's AMapLocationClientOption.
package com.amap.api.location;

public class AMapLocationClientOption {
    public boolean onceLocation;

    public void setOnceLocation(boolean once) {
        onceLocation = once;
    }
}
