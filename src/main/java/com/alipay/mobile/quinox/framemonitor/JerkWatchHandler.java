/*
 * Starts and stops a BlockListener-based monitor as a process-wide singleton, acting only in
 * UI-entry launches and only when the enable_quinox_jerk_monitor preference is true. startWatch
 * and stopWatch check these conditions on the caller's thread, then hand the real work to
 * runOnMainThread, so monitor, resumeReceiver and started change only on the main thread. Starting
 * also registers ActivityResumeReceiver with LocalBroadcastManager; when the activity-resume
 * action arrives, the receiver calls stopWatch and unregisters itself. The preference is read once
 * and cached in enabled, and stopWatch passes no context, so it acts only after a start-side call
 * has filled that cache.
 */
package com.alipay.mobile.quinox.framemonitor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.quinox.application.LauncherApplicationWrapper;
import com.alipay.mobile.quinox.utils.SharedPreferenceUtil;
import com.alipay.mobile.quinox.utils.SystemUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;

/**
 * 卡顿监控的启动与停止。首次收到 Activity resume 广播后停止监控。
 */
public final class JerkWatchHandler {
    /**
     * Created lazily on start and dropped on stop, so each start after a stop uses a new instance.
     */
    public BlockListener monitor;
    public ActivityResumeReceiver resumeReceiver = null;
    /**
     * Null until the preference is first read with a non-null context, then fixed for the life of
     * the singleton.
     */
    public Boolean enabled = null;
    /**
     * True from a completed start runnable until the next stop runnable; touched only on the main
     * thread.
     */
    public boolean started = false;

    public JerkWatchHandler() {
    }

    public static JerkWatchHandler getInstance() {
        return JerkWatchHandler.SingletonHolder.INSTANCE;
    }

    /**
     * <p>startJerkWatch
     * <p>启动卡顿/ANR 监控
     * <p>包含
     * <ul>
     * <li>启动卡顿监控
     * <li>注册 Activity resume 广播，收到后停止监控
     * </ul>
     *
     * @param context context
     */
    public final void startWatch(final Context context) {
        TraceLogger.d("JerkHandler", "startJerkWatch() called with: context = [" + context + "]");

        // Non-UI launches never monitor; this check and the preference read happen before anything
        // is posted to the main thread.
        if (!SystemUtil.isUIEntryLaunch(context)) {
            TraceLogger.d("JerkHandler", "not ui entry");
            return;
        }

        if (!isEnabled(context)) {
            TraceLogger.d("JerkHandler", "startJerk: not enableJerkMonitor");
            return;
        }

        // On the main thread this runs at once; elsewhere it is posted, so startWatch may return
        // before monitoring has begun.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isEnabled(context)) {
                    return;
                }
                // Repeated starts do nothing until a stop clears started.
                if (started) {
                    TraceLogger.w("JerkHandler", "already started");
                    return;
                }
                // 卡顿监控
                if (monitor == null) {
                    monitor = new BlockListener();
                }
                monitor.start();

                // 接收 Activity resume 广播，收到后停止监控
                if (resumeReceiver == null) {
                    resumeReceiver = new ActivityResumeReceiver();
                    IntentFilter intentFilter = new IntentFilter("com.alipay.mobile.framework.ACTIVITY_RESUME");
                    // wrap throws IllegalStateException if no Application can be reached from the
                    // context.
                    LocalBroadcastManager.getInstance(ApplicationContextWrapper.wrap(context)).registerReceiver(resumeReceiver, intentFilter);
                }
                started = true;
            }
        });
    }

    /**
     * <p>stopJerkWatch
     * <p>停止卡顿/ANR 监控
     */
    public final void stopWatch(final Context context) {
        TraceLogger.d("JerkHandler", "stopJerkWatch() called");

        if (!SystemUtil.isUIEntryLaunch(context)) {
            return;
        }

        // With null, isEnabled reads no preference: unless true was cached earlier, stopping does
        // nothing.
        if (!isEnabled(null)) {
            TraceLogger.d("JerkHandler", "stopJerk: not enableJerkMonitor");
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isEnabled(null)) {
                    return;
                }
                if (!started) {
                    TraceLogger.i("JerkHandler", "already stopped");
                    return;
                }
                if (monitor != null) {
                    monitor.stop();
                    monitor = null;
                }

                if (resumeReceiver != null) {
                    LocalBroadcastManager.getInstance(null).unregisterReceiver(resumeReceiver);
                    resumeReceiver = null;
                }
                started = false;

            }
        });
    }

    /**
     * The first call with a context reads the flag (default false) and caches it; later calls
     * return the cache whatever context they get, and a null context before caching returns false
     * without caching anything.
     */
    private boolean isEnabled(@Nullable Context context) {
        if (this.enabled == null) {
            if (context == null) {
                return false;
            }
            SharedPreferences sp = SharedPreferenceUtil.getInstance().getDefaultSharedPreference(context);
            enabled = sp.getBoolean("enable_quinox_jerk_monitor", false);
            TraceLogger.i("JerkHandler", "jerk monitor enabled = " + enabled);
        }
        return enabled;
    }

    /**
     * Compares the current thread with the main Looper's thread; off the main thread the runnable
     * is posted to the launcher's main handler and runs in main-queue order.
     */
    public static void runOnMainThread(Runnable r) {
        Looper mainLooper = Looper.getMainLooper();
        if (Thread.currentThread() == mainLooper.getThread()) {
            r.run();
        } else {
            LauncherApplicationWrapper.getInstance().getMainHandler().post(r);
        }
    }

    /**
     * Context around the Application whose getApplicationContext returns that same Application
     * instead of delegating.
     */
    public static final class ApplicationContextWrapper extends ContextWrapper {
        public Application application;

        public ApplicationContextWrapper(Application base) {
            super(base);
            application = base;
        }

        @Override
        public final Context getApplicationContext() {
            return application;
        }

        public static ApplicationContextWrapper wrap(Context context) {
            Context application = context;
            // Follows getApplicationContext until an Application appears; a null anywhere on the
            // chain leads to the exception below.
            while (application != null && !(application instanceof Application)) {
                application = application.getApplicationContext();
            }
            if (application == null) {
                throw new IllegalStateException("context is not application: " + context);
            }
            return new ApplicationContextWrapper((Application) application);
        }
    }

    public static final class ActivityResumeReceiver extends BroadcastReceiver {
        public ActivityResumeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            TraceLogger.i("JerkHandler", "received broadcast: " + action);
            // Other actions are only logged; on resume, stopWatch tears monitoring down and the
            // receiver also unregisters itself here so later resume broadcasts no longer reach it.
            if ("com.alipay.mobile.framework.ACTIVITY_RESUME".equals(action)) {
                JerkWatchHandler.getInstance().stopWatch(context);
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }
    }

    /**
     * INSTANCE is built when the JVM first initializes this holder, on the first getInstance call,
     * and the JVM initializes a class only once.
     */
    public static final class SingletonHolder {
        public static final JerkWatchHandler INSTANCE = new JerkWatchHandler();
    }

}
