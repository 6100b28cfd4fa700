/*
 * Routes one ad click: when RemoteInstallProxy reports its service available, the package, URL and
 * ad id go to it on a background executor; otherwise an ad with a download URL gets a cached
 * download task with this handler as listener, and one without opens its landing page. Download
 * callbacks only log, except completion, which opens the package installer on the finished file.
 */
package com.miui.zeus.mimo.sdk.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

import ad.request.model.AdInfo;
import ad.track.ResponseTracker;
import ad.util.AppLog;
import ad.util.ThreadPools;
import ads.sdk.install.RemoteInstallProxy;
import app.download.DownloadListener;
import app.download.DownloadTask;
import app.download.DownloadTaskCache;

/**
 * Carries out an ad click: hands it to the MIUI system ad service when that is present, else
 * downloads the advertised APK (and opens the installer when it is done) or opens the landing page.
 */
public class AdActionHandler<T extends AdInfo> implements DownloadListener {
    private static final String TAG = "AdActionHandler";

    private Context context;

    public AdActionHandler(Context context, ResponseTracker<T> tracker) {
        // Holding the application context rather than the passed one keeps a long-lived handler
        // from holding an activity.
        this.context = context.getApplicationContext();
    }

    public void handleClick(final T adInfo, Object extra) {
        // Copied to a local so the null check and every later use see the same value even if
        // release clears the field.
        final Context context = this.context;
        if (adInfo == null || context == null) {
            return;
        }
        final boolean download = !TextUtils.isEmpty(adInfo.getDownloadUrl());
        // The download URL wins when both are set; the landing page is used only when the download
        // URL is null or empty.
        final String url = download ? adInfo.getDownloadUrl() : adInfo.getLandingPageUrl();
        final RemoteInstallProxy proxy = new RemoteInstallProxy(context);
        if (proxy.isServiceAvailable(context)) {
            // launchRemote waits for the binding, which arrives on the main thread.
            ThreadPools.backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    proxy.launchRemote(adInfo.getPackageName(), url, adInfo.getAdId());
                }
            });
        } else if (download) {
            DownloadTaskCache.getInstance().getOrCreateTask(context, adInfo, this);
        } else if (!TextUtils.isEmpty(url)) {
            // FLAG_ACTIVITY_NEW_TASK is required because the context here is the application
            // context, not an activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void release() {
        context = null;
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        AppLog.info(TAG, "download started");
    }

    @Override
    public void onDownloadProgress(DownloadTask task, int downloadPercent) {
        AppLog.debugObjects(TAG, "download progress ", downloadPercent);
    }

    @Override
    public void onDownloadPaused(DownloadTask task) {
        AppLog.info(TAG, "download paused");
    }

    @Override
    public void onDownloadFailed(DownloadTask task) {
        AppLog.error(TAG, "download failed");
    }

    @Override
    public void onDownloadComplete(DownloadTask task, String filePath) {
        // FileProvider turns the file path into a content URI, and the read grant flag lets the
        // installer open it.
        Uri apk = FileProvider.getUriForFile(task.context, "com.example.hamster.fileprovider", new File(filePath));
        task.context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(apk, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
