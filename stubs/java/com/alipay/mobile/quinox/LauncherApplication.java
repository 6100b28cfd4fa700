// Stand-in for the mPaaS Quinox framework's LauncherApplication, the Application that Quinox apps
// run as. The framework gives it new Resources with the bundles added; getOldResources are the
// ones the system created. This stand-in adds no bundles, so both are the system's.
package com.alipay.mobile.quinox;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

public class LauncherApplication extends Application {
    private static LauncherApplication instance;

    public static LauncherApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    public Resources getOldResources() {
        return getBaseContext().getResources();
    }
}
