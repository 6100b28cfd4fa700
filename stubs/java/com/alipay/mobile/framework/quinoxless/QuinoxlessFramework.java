// Stand-in for the mPaaS Quinoxless framework: setup() takes the post-init callback, init() starts
// the H5 service and then runs the callback (where the app registers its H5 plugins).
package com.alipay.mobile.framework.quinoxless;

import android.app.Application;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.service.H5Service;

public class QuinoxlessFramework {
    private static IInitCallback callback;

    public static void setup(Application application, IInitCallback initCallback) {
        callback = initCallback;
    }

    public static void init() {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().services
                .put(H5Service.class.getName(), new H5Service());
        if (callback != null) {
            callback.onPostInit();
        }
    }
}
