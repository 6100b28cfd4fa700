/*
 * Adds or removes a Printer on a main-looper logger that is reached only by reflection. The
 * constructor loads the logger class by name, calls its static getInstance, and looks up
 * addMessageLogging and removeMessageLogging, both taking a Printer. If any lookup throws or
 * yields null, all three fields stay null and addPrinter and removePrinter do nothing. Errors from
 * the invoke calls are logged and never thrown to the caller.
 */
package com.alipay.mobile.quinox.framemonitor;

import android.util.Printer;

import androidx.annotation.MainThread;

import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.lang.reflect.Method;

public final class MainLooperLoggerProxy {
    private static final String TAG = "MainLooperLoggerProxy";
    public final Object logger;
    public final Method addLoggingMethod;
    public final Method removeLoggingMethod;

    public MainLooperLoggerProxy() {
        Object looperLooger = null;
        Method addMessageLogging = null;
        Method removeMessageLogging = null;
        try {
            Class<?> looperLoggerClass = Class.forName("com.alipay.android.phone.mobilesdk.apm.base.MainLooperLogger");
            looperLooger = ReflectUtil.invokeMethod(looperLoggerClass, "getInstance");
            addMessageLogging = ReflectUtil.getMethod(looperLoggerClass, "addMessageLogging", Printer.class);
            removeMessageLogging = ReflectUtil.getMethod(looperLoggerClass, "removeMessageLogging", Printer.class);
        } catch (Throwable e) {
            TraceLogger.e(TAG, "fail get MainLooperLogger", e);
        }

        // The fields are stored all or nothing, so a printer can only be added when it can also be
        // removed.
        if (looperLooger == null || addMessageLogging == null || removeMessageLogging == null) {
            logger = null;
            addLoggingMethod = null;
            removeLoggingMethod = null;
        } else {
            logger = looperLooger;
            addLoggingMethod = addMessageLogging;
            removeLoggingMethod = removeMessageLogging;
        }
    }

    @MainThread
    public final void addPrinter(Printer printer) {
        if (logger != null && addLoggingMethod != null) {
            try {
                addLoggingMethod.invoke(logger,printer);
            } catch (Throwable e) {
                TraceLogger.e(TAG,"fail addMessageLogging "+printer,e);
            }
            // This debug line is written even when the invoke failed.
            TraceLogger.d(TAG, "addMessageLogging() called with: logger = [" + printer + "]");
        }
    }

    /**
     * remove logger
     */
    @MainThread
    public final void removePrinter(Printer printer) {
        if (logger != null && removeLoggingMethod != null) {
            try {
                removeLoggingMethod.invoke(logger,printer);
            } catch (Throwable e) {
                TraceLogger.e(TAG,"fail addMessageLogging "+printer,e);
            }
            TraceLogger.d(TAG, "removeMessageLogging() called with: logger = [" + printer + "]");
        }
    }
}
