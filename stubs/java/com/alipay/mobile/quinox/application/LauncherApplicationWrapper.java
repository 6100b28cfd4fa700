// Stand-in for the mPaaS Quinox framework's LauncherApplicationWrapper: gives its main-thread handler.
package com.alipay.mobile.quinox.application;

import android.os.Handler;
import android.os.Looper;

public final class LauncherApplicationWrapper {
    private static final LauncherApplicationWrapper INSTANCE = new LauncherApplicationWrapper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static LauncherApplicationWrapper getInstance() {
        return INSTANCE;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
