// Stand-in for the mPaaS Nebula H5Service: creates an H5 page on the main thread and hands it to
// the listener.
package com.alipay.mobile.h5container.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

public class H5Service {
    public void createPageAsync(final Activity activity, final H5Bundle bundle, final H5PageReadyListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.getH5Page(new H5PageImpl(activity, bundle));
            }
        });
    }
}
