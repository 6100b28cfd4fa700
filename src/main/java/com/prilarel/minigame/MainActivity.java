/*
 * Hosts the game page in a web view and relays events between the page and native code. Startup
 * runs in a fixed order: onCreate shows a splash dialog and starts PermissionHelper; once all
 * permissions are granted, onAllGranted starts the ad SDK, checks the network and calls
 * initUcEnvironment. Its page-ready callback runs init, which exposes GameBridge as JsBridge,
 * loads the entry URL and arms a 30-second check that the page set up window.wkbridge. Native
 * events reach the page as script evaluated against window.wkbridge and are mirrored to
 * JsCallbackTarget, while other classes reach the live activity through the static instance.
 */
package com.prilarel.minigame;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.xiaomi.hy.dj.HyDJ;

import app.jsbridge.api.JsCallbackHost;

import app.jsbridge.ActivityHook;
import app.jsbridge.core.DeviceIdUtil;
import app.jsbridge.GameBridge;
import app.jsbridge.ImmersiveModeHelper;
import app.jsbridge.JsCallbackTarget;
import app.jsbridge.NetworkUtil;
import app.jsbridge.PermissionHelper;
import app.jsbridge.SplashDialog;
import app.jsbridge.UcWebHelper;
import app.jsbridge.XiaomiAdAdapter;

import util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity
        implements
        ActivityCompat.OnRequestPermissionsResultCallback, JsCallbackHost {

    /**
     * Set in onCreate and cleared in onDestroy, so receivers and callbacks must null-check it
     * because they can fire when no activity exists.
     */
    public static MainActivity instance;

    /**
     * Bound to the main looper, so work posted here, such as the script calls in invokeCallback,
     * runs on the UI thread whatever thread posts it.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());

    public PermissionHelper permissionManager;

    // not yet determined until the first network check
    public int networkType = -999;

    /**
     * Every use in this class is guarded by a null check, so page-related steps are skipped while
     * it is null.
     */
    public X5WebView webView;

    /**
     * Seconds since the epoch of the last pause; set at construction so handleResume has a value
     * to compare against even before the first pause.
     */
    public long pausedAt = System.currentTimeMillis() / 1000;

    public GameBridge jsBridge;

    public JsCallbackTarget jsCallbackTarget;

    /**
     * Back presses counted within a three-second window; see onBackPressed.
     */
    public int backPressCount = 0;
    /**
     * The bundle given to onCreate, kept so init can tell whether the activity is being recreated.
     */
    public Bundle savedState;

    /**
     * Static so the permission callback and initUcEnvironment share the dialog created in
     * onCreate; each new activity replaces it.
     */
    public static SplashDialog mSplashDialog;

    public XiaomiAdAdapter adAdapter;

    /**
     * Created in init; it carries the delayed page-init check from entrypage and the delayed
     * process kill in restartApp.
     */
    public Handler timeoutHandler;
    public Runnable checkJsInitTask;

    /**
     * Shows a dialog that back or an outside tap cannot dismiss, so its only way out is the button
     * that restarts the app.
     */
    public void HttpErrorHandle(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNegativeButton(getResources().getString(R.string.restart_app), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.log("alertDialog onClick");
                instance.restartApp();
            }
        });
        builder.show();
    }

    /**
     * Writes the bundled share drawable to share.png in the external cache directory and offers it
     * through a system chooser, with text as both message and subject. Each exit reports through
     * shareEndCallback: false with a reason when storage permission is missing or the file cannot
     * be written, and true once the chooser has been started.
     */
    public void Share(String text, String url, String localImagePath) {
        Logger.log("=======share native");
        // Checked before writing because the image goes to external storage; without the grant the
        // method stops and reports permission_denied.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            instance.jsBridge.shareEndCallback(false, "reason.permission_denied");
            return;
        }
        Intent intentShare = new Intent(Intent.ACTION_SEND);  //Action to share

        intentShare.setType("image/png"); //Share data type specified as image
        intentShare.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //Read Data access rights
        intentShare.putExtra(Intent.EXTRA_TEXT, text);
        intentShare.putExtra(Intent.EXTRA_SUBJECT, text);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share);
        // The file name is fixed, so each share overwrites the previous image.
        String sharePath = getExternalCacheDir() + "/share.png";
        File file = new File(sharePath);
        try (OutputStream outstr = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect; a false return means the bitmap
            // was not written, and it becomes an IOException so it takes the same failure path as
            // a stream error.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr)) {
                throw new IOException("share image not written");
            }
            outstr.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // No complete image to share: the script side is told, and no chooser is opened.
            instance.jsBridge.shareEndCallback(false, "reason.write_failed");
            return;
        }

        String imagePath = file.getPath();
        Uri u;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            u = FileProvider.getUriForFile(
                    getApplicationContext(),
                    "com.example.hamster.fileprovider", file
            ); //传入FileProvider的第二个参数即为Manifest文件中provider的authorities
            intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        } else {
            u = Uri.parse("file://" + imagePath);
        }

        intentShare.putExtra(Intent.EXTRA_STREAM, u);
        final String dlgTitle = "分享";
        startActivity(Intent.createChooser(intentShare, dlgTitle));
        // Success here means the chooser was launched, not that the user finished sharing.
        instance.jsBridge.shareEndCallback(true, "success");
    }


    /**
     * Wraps the ad state as {"event": state} and hands it to the page's adStats response callback;
     * for example, state "closed" sends the JSON text {"event":"closed"}.
     */
    @Override
    public void adStatsCallback(String state) {
        JSONObject adStats = new JSONObject();

        try {
            adStats.put("event", state);
            invokeCallback("adStats", adStats.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current network type and shows a long toast when it equals
     * NetworkUtil.NETWORK_NONE; startup is not stopped.
     */
    public final void checkNetworkStatus() {
        int gtNetworkStatus = NetworkUtil.getNetworkType(this);
        JSONObject gtParams = new JSONObject();
        try {
            gtParams.put("network_type", gtNetworkStatus);

        } catch (JSONException e) {
            Logger.log("[ohayoo] gt_network_status error " + e.toString());
        }
        if (NetworkUtil.NETWORK_NONE == gtNetworkStatus) {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs from the 30-second task posted in entrypage. The expression calls
     * window.wkbridge.inited() only when wkbridge is an object and inited exists, and
     * evaluateJavascript returns the result as JSON text, so only an inited that returned true
     * gives "true".
     */
    public void checkJSInit() {
        final String callbackFunc = "inited";
        if (null != webView) {
            String url = String.format("typeof window.wkbridge === 'object' && window.wkbridge.%s  && window.wkbridge.%s()", callbackFunc, callbackFunc);
            webView.evaluateJavascript(
                    url,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String result) {
                            Logger.log("checkJSInit %s result: %s", callbackFunc, result);
                            if ("true".equals(result)) {
                                // The page is up, so the pending tasks on this handler are
                                // dropped.
                                timeoutHandler.removeCallbacksAndMessages(null);
                            } else {
                                // Any other result, such as "false" when wkbridge is not an
                                // object, counts as a failed load and leaves only the restart
                                // option.
                                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                                builder.setCancelable(false);
                                builder.setMessage(getResources().getString(R.string.network_restart_app));
                                builder.setNegativeButton(getResources().getString(R.string.restart_app), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Logger.log("alertDialog onClick");
                                        instance.restartApp();
                                    }
                                });
                                builder.show();
                            }
                        }
                    });
        }
    }

    /**
     * Loads the entry URL and then schedules checkJSInit 30 seconds later; timeoutHandler must
     * already exist, and init creates it before calling this.
     */
    public final void entrypage() {
        if (webView != null) {
            webView.loadUrl(DeviceIdUtil.getEntryUrl(this));
        }

        checkJsInitTask = new Runnable() {
            @Override
            public void run() {
                // The activity may have been destroyed during the 30 seconds.
                if (instance != null) {
                    instance.checkJSInit();
                }

            }
        };

        // 超过30秒, 页面没有初始化成功(wkbridge.inited = true),检测网络是否通畅
        timeoutHandler.postDelayed(checkJsInitTask, 30 * 1000L);
    }

    /**
     * Removes the task from recents and kills the process, so static state such as instance does
     * not carry over into the next launch.
     */
    public void exitApp() {
        Logger.log("exitApp");
        finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Called from the page-ready callback and from restart. With no network it shows the restart
     * dialog and returns, so the bridge is not registered and no page is loaded.
     */
    public void init() {
        Logger.log("MainActivity.init....");
        // Created before the network check so restartApp, which the dialog below can call, always
        // has a handler to post its kill on.
        timeoutHandler = new Handler();
        if (networkType == NetworkUtil.NETWORK_NONE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.network_restart_app));
            builder.setNegativeButton(getResources().getString(R.string.restart_app), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.log("alertDialog onClick");
                    instance.restartApp();
                }
            });
            builder.show();

            return;
        }

        if (savedState != null) {
            Logger.log("onCreate try restore....");

        }

        if (savedState != null && !savedState.isEmpty() && webView != null) {
            Logger.log("onCreate restore....");
        }

        Logger.log("onCreate loading entry page.........");
        if (webView != null) {
            // Exposed to page scripts as window.JsBridge; it is added before entrypage loads the
            // URL so the object is present on that load.
            webView.addJavascriptInterface(jsBridge, "JsBridge");
        }

        entrypage();

    }

    /**
     * Sends data to the callback stored under func in window.wkbridge.responseCallbacks and also
     * to jsCallbackTarget. The script call is posted to the main looper so this can be called from
     * any thread. data goes through JSONObject.quote, so for func "adStats" and data {"event":"x"}
     * the page callback receives that JSON as a string, not as an object.
     */
    @Override
    public void invokeCallback(final String func, final String data) {
        Logger.log("MainActivity.invokeCallback func=%s", func);
        if (null != webView) {

            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    // data is passed as a quoted JS string literal
                    String url = String.format("typeof window.wkbridge === 'object' && window.wkbridge.responseCallbacks['%s']  && window.wkbridge.responseCallbacks['%s'](%s)", func, func, JSONObject.quote(data));
                    webView.evaluateJavascript(
                            url,
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String result) {
                                    Logger.log("invoke3 js callback %s result: %s", func, result);
                                }
                            });
                }
            });
        }

        // Called directly on the caller's thread, whether or not webView exists.
        if (null != jsCallbackTarget) {
            jsCallbackTarget.invokeCallback(func, data);
        }
    }

    /**
     * Calls window.wkbridge.<callbackName>(param) if that function exists and mirrors the call to
     * jsCallbackTarget. Unlike invokeCallback, it does not post to m_Handler, so it evaluates on
     * whichever thread calls it.
     */
    public void invokeJsWithParam(final String callbackName, final String param) {
        if (null != webView) {
            // param is passed as a quoted JS string literal
            String url = String.format("typeof window.wkbridge === 'object' && window.wkbridge.%s  && window.wkbridge.%s(%s)", callbackName, callbackName, JSONObject.quote(param));
            webView.evaluateJavascript(
                    url,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String result) {
                            Logger.log("invoke2 js %s result: %s", callbackName, result);
                        }
                    });
        }

        if (null != jsCallbackTarget) {
            jsCallbackTarget.invokeCallback(callbackName, param);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("onActivityResult: %d, %d", requestCode, resultCode);
        // Every result is forwarded whatever its request code.
        H5ActivityResultManager.getInstance().sendResult(requestCode, resultCode, data);
    }

    /**
     * Two presses within three seconds exit the app; the first shows a toast and schedules a
     * counter reset. For example, presses at 0 s and 2 s exit, while presses at 0 s and 4 s each
     * show the toast.
     */
    @Override
    public void onBackPressed() {
        Logger.log("onBackPressed..... %d", backPressCount);
        backPressCount++;
        if (backPressCount >= 2) {
            exitApp();
        } else {
            Toast.makeText(this, R.string.press_back_again_to_quit, Toast.LENGTH_SHORT).show();

            // onBackPressed runs on the UI thread, so this Handler posts to the main looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 3000);
        }
    }

    /**
     * The window flags and cutout mode are set before super.onCreate and setContentView, because
     * requestWindowFeature must come before any content is added. The method then builds the
     * bridge objects, shows the splash and starts the permission flow; startup continues in
     * onAllGranted.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 不显示标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On Android 9 (P) and later, the window is kept out of the display cutout area.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        Logger.log("onCreate....");

        // Published early so the callbacks created below can reach the activity through instance.
        instance = this;
        setContentView(R.layout.activity_main);
        // The first network reading: init refuses to load the page when it equals NETWORK_NONE,
        // and onNetworkStatusChanged compares later readings against it.
        networkType = NetworkUtil.getNetworkType(this);
        new ActivityHook(this);
        adAdapter = new XiaomiAdAdapter(getApplicationContext(), this);
        // The bridge takes the ad adapter, so the adapter must be created first.
        jsBridge = new GameBridge(this, this.adAdapter);
        jsCallbackTarget = new JsCallbackTarget();

        mSplashDialog = new SplashDialog(this);
        mSplashDialog.startCountdown();
        // Three tip strings that differ only in their trailing dots, padded with spaces to the
        // same length.
        mSplashDialog.setTips(new String[] {
                getResources().getString(R.string.init_permissions) + ".  ",
                getResources().getString(R.string.init_permissions) + ".. ",
                getResources().getString(R.string.init_permissions) + "...",
        });
        mSplashDialog.setProgress(0.0);
        mSplashDialog.setContentVisible(true);

        //　Activity的OnCreate方法中添加
        HyDJ.getInstance().onMainActivityCreate(this);

        // Request codes 1 to 3 are handed to the helper, and the callback treats code 1, named
        // READ_PHONE_STATE locally, as optional.
        permissionManager = new PermissionHelper(this,
                new int[]{1, 2, 3}, new PermissionHelper.PermissionCallback() {
            @Override
            public boolean shouldRetryPermission(int requestCode,
                                                 @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
                final int READ_PHONE_STATE = 1;
                // A denial on code 1 shows the optional-permission toast and returns true; a
                // denial on code 2 or 3 shows the mandatory toast and returns false.
                final boolean optional = requestCode == READ_PHONE_STATE;
                if (optional) {
                    Toast.makeText(MainActivity.instance, R.string.optional_permission_fail,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainActivity.instance, R.string.mandatory_permission_fail,
                            Toast.LENGTH_LONG).show();
                }
                return optional;  // optional permissions
            }

            // Startup goes on only from here: the ad SDK, the network check and then loading the
            // web view.
            @Override
            public void onAllGranted() {
                mSplashDialog.setProgress(1.0);
                adAdapter.initSdk("YOUR_XIAOMI_APP_ID", MainActivity.this.getString(R.string.app_name));
                checkNetworkStatus();
                initUcEnvironment();

            }
        });

        // Results come back through onRequestPermissionsResult, which passes them to this helper.
        permissionManager.resumeRequests();
        mSplashDialog.setProgress(0.1);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy.....");
        if (null != webView) {
            webView.destroy();
        }
        // Cleared so receivers and pending tasks stop forwarding to this destroyed activity.
        instance = null;
        HyDJ.getInstance().onMainActivityDestory(this);
    }

    /**
     * Runs on every network broadcast but tells the page only when the type differs from the
     * stored one. For example, stored 1 and a new reading of 1 does nothing, while a reading of 2
     * stores 2 and calls wkbridge.onNetworkEvent with the type read again as text.
     */
    public void onNetworkStatusChanged() {
        int nextType = NetworkUtil.getNetworkType(this);
        if (nextType != networkType) {
            networkType = nextType;
            Logger.log("invoke js onNetworkEvent " + nextType);
            invokeJsWithParam("onNetworkEvent", "" + NetworkUtil.getNetworkType(this));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("MainActivity.onNewIntent");
    }

    @Override
    public void onPause() {
        super.onPause();
        handlePause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Activity defines this callback only from Android 6 (M), so super is called only there;
        // the helper always gets the result.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onRestart() {
        super.onRestart();
        Logger.log("onRestart.....");
    }

    @Override
    public void onResume() {
        super.onResume();
        handleResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log("on save instance state, now: %d", System.currentTimeMillis() / 1000);
        if (null != webView) {
            // Saves the web view's state into the outgoing bundle, which onCreate later keeps as
            // savedState.
            webView.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log("onStop.....");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again each time the window gains focus, since the system bars
        // can reappear after dialogs or app switches.
        if (hasFocus) {
            ImmersiveModeHelper.applyImmersiveMode(this);
        }
    }

    /**
     * Reports a finished operation to the page as {"success": true} or {"success": false} through
     * invokeCallback.
     */
    public void operateEndCallback(String callbackFunc, boolean ret) {
        JSONObject operateEndObj = new JSONObject();
        try {
            operateEndObj.put("success", ret);
            invokeCallback(callbackFunc, operateEndObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the network type again so the NETWORK_NONE check in init uses the current state rather
     * than the one from onCreate.
     */
    public void restart() {
        Logger.log("restart...");
        networkType = NetworkUtil.getNetworkType(instance);
        init();
    }

    /**
     * Schedules a fresh MainActivity launch with AlarmManager, removes the task and kills the
     * process one second later. init must have run first, because the kill is posted on
     * timeoutHandler.
     */
    public void restartApp() {
        Logger.log("restartApp");
        Toast.makeText(instance, R.string.restarting_app, Toast.LENGTH_LONG).show();
        Context ctx = getApplicationContext();
        Intent mStartActivity = new Intent(ctx, MainActivity.class);
        int mPendingIntentId = 19842002;
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with this id, so the alarm
        // carries this intent.
        PendingIntent mPendingIntent = PendingIntent.getActivity(ctx, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time, and the alarm outlives the process that is about to be killed,
        // so it can start the new launch 100 ms from now.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        finishAndRemoveTask();
        // The pid is captured now so the delayed kill targets this process.
        final int pid = android.os.Process.myPid();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(pid);
            }
        }, 1000L);

    }

    /**
     * Records the pause time in seconds, pauses the web view, tells the bridge the game is hidden
     * and lets the screen turn off again.
     */
    public final void handlePause() {
        pausedAt = System.currentTimeMillis() / 1000;
        Logger.log("MainActivity.onActivityPause: on pause, pausedAt: %d", pausedAt);
        if (null != webView) {
            webView.onPause();
        }

        jsBridge.onHideCallback();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The reverse of handlePause: resumes the web view, tells the bridge the game is shown and
     * keeps the screen on while the game is in the foreground.
     */
    public final void handleResume() {
        final long now = System.currentTimeMillis() / 1000;
        Logger.log("MainActivity.onActivityResume: on resume, now: %d", now);
        if (null != webView) {
            webView.onResume();
            Logger.log("on resume, now: %d, pausedAt: %d", now, pausedAt);
            // 2 * 60 * 60 = 7200 seconds; for example, paused at 1000 and resumed at 8200 meets
            // the threshold.
            if (now - pausedAt >= 2 * 60 * 60) {
                // 超过2小时
                Logger.log("paused too long, reload");
            }
        }

        jsBridge.onShowCallback();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The second splash phase, after permissions: UcWebHelper.startUrl loads the entry URL and
     * reports progress, and the page-ready callback finishes startup.
     */
    public final void initUcEnvironment() {
        Logger.log("MainActivity.initUCEnvironment...");

        mSplashDialog.setTips(new String[] {
                getResources().getString(R.string.init_webview) + ".  ",
                getResources().getString(R.string.init_webview) + ".. ",
                getResources().getString(R.string.init_webview) + "...",
        });
        mSplashDialog.setProgress(0.0);

        UcWebHelper.startUrl(this,
                DeviceIdUtil.getEntryUrl(this),
                10,
                new UcWebHelper.UcWebCallback() {
                    @Override
                    public void onProgress(double progress) {
                        // Progress is scaled and then square-rooted: an input of 1.0 gives
                        // sqrt(0.64) = 0.8 and 0.25 gives sqrt(0.16) = 0.4, so this phase reaches
                        // at most 0.8 until onPageReady sets 1.0.
                        mSplashDialog.setProgress(Math.pow(progress * 0.64, 0.5));
                    }

                    @Override
                    public void onPageReady(View ucWebView) {
                        mSplashDialog.setTips(new String[] {
                                getResources().getString(R.string.init_game) + "...",
                        });
                        mSplashDialog.setProgress(1.0);
                        // init runs first, and then the view from UcWebHelper is added to the root
                        // layout, filling it edge to edge.
                        MainActivity.this.init();
                        RelativeLayout rl = findViewById(R.id.root);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        params.setMargins(0, 0, 0, 0);
                        rl.addView(ucWebView, params);
                    }
                });

    }
}
