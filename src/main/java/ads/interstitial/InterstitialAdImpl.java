/*
 * Loads one interstitial ad for a slot and holds it until the caller shows it. loadAd sends a
 * request through MimoAdInvoker, and a successful list goes to a background executor. The executor
 * takes the first ad and either uses its cached resource or registers a ResourceDownloadListener
 * and starts a download. Once a local path is known, notifyLoaded stores the ad as pendingAd and
 * reports success on the main thread, and show then hands pendingAd to the
 * InterstitialUIController. Request, empty-list and download failures reach the load listener on
 * the main thread.
 */
package ads.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import ads.sdk.InterstitialAd.InterstitialAdListener;
import ads.sdk.InterstitialAd.InterstitialLoadListener;
import ad.sdk.core.base.common.request.AdLoadCallback;
import ad.sdk.core.base.common.request.init.AdInitializer;
import ad.sdk.core.base.common.request.init.ResourceDownloader;
import ad.invoke.MimoAdInvoker;
import ad.request.model.AdInfo;
import ad.request.model.AdRequest;
import ad.util.AppLog;
import ad.util.MainThreadRunner;
import ad.util.ThreadPools;
import ad.sdk.core.base.common.util.error.AdError;
import ad.sdk.core.base.common.util.error.AdErrorCode;

import java.util.List;

public class InterstitialAdImpl {
    public Activity activity;
    public InterstitialLoadListener adListener;

    public ResourceDownloader resourceManager;
    /**
     * Set only while a download is pending, so destroy knows whether a callback must be
     * unregistered.
     */
    public ResourceDownloadListener downloadListener;

    public InterstitialUIController uiController;
    /**
     * The ad whose resource is ready. It stays null until a load succeeds, and showing before then
     * makes the UI controller report a render failure.
     */
    public AdInfo pendingAd;

    public InterstitialAdImpl(Activity activity) {
        this.activity = activity;
        resourceManager = AdInitializer.getResourceDownloader();
        uiController = new InterstitialUIController(activity);
    }

    public void destroy() {
        if (downloadListener != null) {
            // Unregistering keeps a download that finishes after destroy from reporting to this
            // instance.
            resourceManager.removeCallback(downloadListener);
            downloadListener = null;
        }
        uiController.destroy();
        activity = null;
    }

    public void show(InterstitialAdListener adListener) {
        uiController.showAd(pendingAd, adListener);
    }

    public final void loadResource(final AdInfo adInfo) {
        final String key = adInfo.getResourceKey();
        String localPath = resourceManager.getCachedPath(key);
        // A non-empty cached path means the resource is already local, so success is reported
        // without downloading.
        if (!TextUtils.isEmpty(localPath)) {
            AppLog.debugObjects("InterstitialAdImpl", "Resource is cached: ", key);

            adInfo.setLocalPath(localPath);
            notifyLoaded(adInfo);
        } else {
            AppLog.debugObjects("InterstitialAdImpl", "Start download resource: ", key);
            downloadListener = new ResourceDownloadListener(adInfo);
            resourceManager.addCallback(downloadListener);
            resourceManager.startDownload(key);
        }
    }

    public void loadAd(String slotId, InterstitialLoadListener adListener) {
        this.adListener = adListener;

        AdRequest request = new AdRequest();
        request.adType = 1;
        request.slotId = slotId;
        request.callback = new AdLoadCallback() {

            @Override
            public void onLoadFailed(AdError error) {
                postLoadFailed(error);
            }

            @Override
            public void onLoadSuccess(List<AdInfo> adList) {
                processAdList(adList);
            }
        };

        MimoAdInvoker.getInstance().startRequest(request);
    }

    public final void processAdList(final List<AdInfo> adList) {
        ThreadPools.scheduledExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // A null or empty list fails with ERROR_2001. Otherwise only the first ad is used
                // and the rest are ignored.
                if (adList == null || adList.size() == 0) {
                    postLoadFailed(new AdError(AdErrorCode.ERROR_2001));
                    return;
                }

                loadResource(adList.get(0));
            }
        });
    }

    public final void notifyLoaded(AdInfo adInfo) {
        // Stored before the success callback is posted, so a show called from onAdLoadSuccess
        // already finds the ad.
        pendingAd = adInfo;

        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                adListener.onAdLoadSuccess();
            }
        });
    }

    public final void notifyLoadFailed(AdError error) {
        if (adListener != null) {
            adListener.onAdLoadFailed(error.getCode(), error.getMessage());
        }
    }

    public final void postLoadFailed(final AdError error) {
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyLoadFailed(error);
            }
        });
    }

    public class ResourceDownloadListener implements ResourceDownloader.DownloadCallback {
        public AdInfo adInfo;

        public ResourceDownloadListener(AdInfo adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        public void onDownloadSuccess(String key) {
            AppLog.debugObjects("InterstitialAdImpl", "Resource download successful: ", key);
            // Callbacks for other resource keys are ignored, so the listener stays registered
            // until its own key finishes, and it removes itself after handling that key once.
            if (adInfo != null && TextUtils.equals(key, adInfo.getResourceKey())) {
                adInfo.setLocalPath(resourceManager.getCachedPath(key));

                notifyLoaded(adInfo);
                resourceManager.removeCallback(this);
                downloadListener = null;
            }
        }

        @Override
        public void onDownloadFailed(String key) {
            AppLog.error("InterstitialAdImpl", "Resource download failed: " + key);
            if (adInfo != null && TextUtils.equals(key, adInfo.getResourceKey())) {
                // A failed download is reported as ERROR_3000, and the listener is unregistered
                // the same way as on success.
                postLoadFailed(new AdError(AdErrorCode.ERROR_3000));
                resourceManager.removeCallback(this);
                downloadListener = null;
            }
        }
    }
}
