/*
 * Loads one reward video ad and reports success only when its video, icon and optional end card
 * are in the local cache. loadAd resets three readiness flags and requests a single ad.
 * preloadResources marks each resource ready if it is cached or absent, and otherwise starts a
 * download. ResourceDownloadListener sets the matching flag as each download finishes. tryPresent
 * acts once all three flags are set: it builds the launch Intent and posts success to the main
 * thread. show then registers the playback listener and starts the activity, so it needs a prior
 * successful load.
 */
package ads.rewardvideo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdActivity;

import ads.sdk.RewardVideoAd;
import ad.sdk.core.base.common.request.AdLoadCallback;
import ad.invoke.MimoAdInvoker;
import ad.request.model.AdInfo;
import ad.request.model.AdRequest;
import ad.sdk.core.base.common.request.init.AdInitializer;
import ad.sdk.core.base.common.request.init.ResourceDownloader;
import ad.util.AppLog;
import ad.util.MainThreadRunner;
import ad.util.ThreadPools;
import ad.sdk.core.base.common.util.error.AdError;
import ad.sdk.core.base.common.util.error.AdErrorCode;

import java.util.List;

public class RewardVideoAdImpl {

    /**
     * Used both to build the launch Intent and to start the activity; loadAd fails with ERROR_9000
     * when it is null.
     */
    public Activity activity;

    public ResourceDownloader downloader;

    public AdInfo adInfo;

    public Intent intent;

    /**
     * Created on the first uncached resource and cleared once all resources are ready or a tracked
     * resource fails, so several downloads share one registration.
     */
    public ResourceDownloadListener downloadListener;

    /**
     * Each flag is true once its resource is cached, downloaded or not needed; tryPresent waits
     * for all three.
     */
    public boolean videoResourceReady, endCardResourceReady, iconResourceReady;

    /**
     * Stops a second success callback when both the preload pass and a download callback reach
     * tryPresent with every flag set.
     */
    public boolean successNotified;

    public RewardVideoAd.RewardVideoLoadListener loadListener;

    public RewardVideoAdImpl(Activity activity) {
        videoResourceReady = endCardResourceReady = iconResourceReady = false;
        successNotified = false;
        this.activity = activity;
        downloader = AdInitializer.getResourceDownloader();
    }

    public void show(RewardVideoAd.RewardVideoListener listener) {
        // Listeners are keyed by the ad's tag id, and the cache is only written when a different
        // listener is supplied.
        RewardVideoAd.RewardVideoListener l = AdListenerCache.getInstance().getListener(adInfo.getTagId());
        if (l != listener) {
            AdListenerCache.getInstance().putListener(adInfo.getTagId(), listener);
        }
        activity.startActivity(intent);
    }

    public void loadAd(String code, @NonNull RewardVideoAd.RewardVideoLoadListener loadListener) {
        this.loadListener = loadListener;
        if (activity == null) {
            notifyLoadFailed(new AdError(AdErrorCode.ERROR_9000));
            return;
        }

        // Flags are cleared on every load so a reused instance does not report the previous ad's
        // resources as ready.
        videoResourceReady = false;
        endCardResourceReady = false;
        iconResourceReady = false;
        successNotified = false;

        AdRequest request = new AdRequest();
        request.adCount = 1;
        request.adCode = code;
        request.callback = new AdLoadCallback() {
            @Override
            public void onLoadSuccess(final List<AdInfo> adList) {
                handleAdList(adList);
            }

            @Override
            public void onLoadFailed(AdError error) {
                postLoadFailed(error);
            }
        };
        MimoAdInvoker.getInstance().startRequest(request);
    }

    public final void handleAdList(final List<AdInfo> adList) {
        // The work moves off the callback thread because cache lookups may touch disk; results
        // reach the listener through the main thread.
        ThreadPools.scheduledExecutor.submit(
                new Runnable() {
                    @Override
                    public void run() {
                        if (adList == null || adList.size() == 0) {
                            postLoadFailed(new AdError(AdErrorCode.ERROR_2001));
                        } else {
                            preloadResources(adList.get(0));
                        }
                    }
                });

    }

    public final void preloadResources(AdInfo info) {
        adInfo = info;
        String url = adInfo.getVideoUrl();
        if (!TextUtils.isEmpty(url)) {
            // A non-empty cached path means the file is already local; otherwise a download starts
            // and the flag stays false until the callback sets it.
            String downloadedPath = downloader.getCachedPath(url);
            if (TextUtils.isEmpty(downloadedPath)) {
                AppLog.debugObjects("RewardVideoAdImpl", "Start download resource: ", url);
                downloadResource(url);
            } else {
                AppLog.debugObjects("RewardVideoAdImpl", "Resource is cached: ", url);
                adInfo.setVideoLocalPath(downloadedPath);
                videoResourceReady = true;
            }
        } else {
            // With no video URL there is nothing to fetch, so the video counts as ready.
            videoResourceReady = true;
        }

        String iconUrl = adInfo.getImageUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            String downloadedPath = downloader.getCachedPath(iconUrl);
            if (TextUtils.isEmpty(downloadedPath)) {
                AppLog.debugObjects("RewardVideoAdImpl", "Start download resource: ", iconUrl);
                downloadResource(iconUrl);
            } else {
                AppLog.debugObjects("RewardVideoAdImpl", "Resource is cached: ", iconUrl);
                adInfo.setImageLocalPath(downloadedPath);
                iconResourceReady = true;
            }
        } else {
            iconResourceReady = true;
        }

        // Only ads with an end card fetch one; for the rest, that flag is set at once.
        if (adInfo.hasEndCard()) {
            String endCardUrl = adInfo.getEndCardUrl();
            String downloadEndCardPath = downloader.getCachedPath(endCardUrl);
            if (TextUtils.isEmpty(downloadEndCardPath)) {
                AppLog.debugObjects("RewardVideoAdImpl", "Start download resource: ", endCardUrl);
                downloadResource(endCardUrl);
            } else {
                AppLog.debugObjects("RewardVideoAdImpl", "Resource is cached: ", endCardUrl);
                adInfo.setEndCardLocalPath(downloadEndCardPath);
                endCardResourceReady = true;
            }
        } else {
            endCardResourceReady = true;
        }

        // 针对资源都被缓存过的情况
        tryPresent();
    }

    public final void downloadResource(String url) {
        // Registering once and then reusing the listener means up to three downloads report back
        // through the same callback.
        if (downloadListener == null) {
            downloadListener = new ResourceDownloadListener();
            downloader.addDownloadCallback(downloadListener);
        }
        downloader.download(url);
    }

    public final void prepareIntent() {
        // The ad record reaches the activity as an Intent extra, so it should already carry the
        // local paths set during preloading.
        intent = new Intent(activity, RewardVideoAdActivity.class);
        // 激励视频
        intent.putExtra("key_baseadinfo", adInfo);
    }

    public final void tryPresent() {
        // Example: video cached, icon URL empty and end card still downloading give true, true and
        // false, so nothing happens until the end card download succeeds and calls back here.
        if (videoResourceReady && endCardResourceReady && iconResourceReady) {
            prepareIntent();
            postSuccess();

            // With every resource ready, the download callback has no further use and is
            // unregistered.
            downloader.removeDownloadCallback(downloadListener);
            downloadListener = null;
        }
    }

    /**
     * Synchronized so that two threads reaching tryPresent together still notify at most once.
     */
    public final synchronized void postSuccess() {
        if (successNotified) {
            return;
        }
        successNotified = true;
        MainThreadRunner.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        notifySuccess();
                    }
                });
    }

    /**
     * Request failures, the empty-list check and download errors all move to the main thread
     * before reaching the listener.
     */
    public final void postLoadFailed(final AdError error) {
        MainThreadRunner.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        notifyLoadFailed(error);
                    }
                });
    }

    public final void notifyLoadFailed(AdError error) {
        if (loadListener != null) {
            loadListener.onAdLoadFailed(error.getErrorCode(), error.getErrorMessage());
        }
    }

    public final void notifySuccess() {
        if (loadListener != null) {
            loadListener.onAdLoadSuccess();
        }
    }

    public class ResourceDownloadListener implements ResourceDownloader.DownloadCallback {

        @Override
        public void onDownloadSuccess(String url) {
            AppLog.debugObjects("RewardVideoAdImpl", "Resource download successful: ", url);
            if (adInfo != null) {
                // The finished URL is matched against the current ad's three URLs. A URL that
                // matches none of them changes no flag, but readiness is still checked again
                // below.
                if (TextUtils.equals(url, adInfo.getVideoUrl())) {
                    // 视频资源下载完成
                    videoResourceReady = true;
                    adInfo.setVideoLocalPath(downloader.getCachedPath(url));
                } else if (TextUtils.equals(url, adInfo.getImageUrl())) {
                    // 图标资源下载完成
                    iconResourceReady = true;
                    adInfo.setImageLocalPath(downloader.getCachedPath(url));
                } else if (TextUtils.equals(url, adInfo.getEndCardUrl())) {
                    // END CARD资源下载完成
                    endCardResourceReady = true;
                    adInfo.setEndCardLocalPath(downloader.getCachedPath(url));
                }
            }

            tryPresent();
        }

        @Override
        public void onDownloadFailed(String url) {
            AppLog.error("RewardVideoAdImpl", "Resource download failed: " + url);
            if (adInfo == null) {
                return;
            }

            // A failure of any of this ad's resources fails the whole load with ERROR_3000 and
            // unregisters the callback; failures of unrelated URLs are ignored.
            if (TextUtils.equals(url, adInfo.getVideoUrl()) || TextUtils.equals(url, adInfo.getEndCardUrl()) || TextUtils.equals(url, adInfo.getImageUrl())) {
                postLoadFailed(new AdError(AdErrorCode.ERROR_3000));

                downloader.removeDownloadCallback(this);
                downloadListener = null;
            }
        }
    }
}
