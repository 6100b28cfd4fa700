/*
 * Loads a splash ad for one slot and passes the first returned ad to SplashAdUIController once its
 * resource file is on local storage. loadAd clears the container on the main thread and sends an
 * AdRequest whose callback sends a result list to onMaterialsLoaded and a request error to
 * notifyLoadFailed. The resource path comes from the downloader's cache when present; otherwise a
 * ResourceCallback is registered and a download started, and that callback shows the ad or reports
 * failure. Every step reports through the listener stored at the start of loadAd.
 */
package ad.splash;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import ads.sdk.SplashAd.SplashAdListener;
import ad.sdk.core.base.common.request.AdLoadCallback;
import ad.sdk.core.base.common.request.init.AdInitializer;
import ad.sdk.core.base.common.request.init.ResourceDownloader;
import ad.invoke.MimoAdInvoker;
import ad.request.model.AdInfo;
import ad.request.model.AdRequest;
import ad.util.AppLog;
import ad.util.MainThreadRunner;
import ad.sdk.core.base.common.util.error.AdError;
import ad.sdk.core.base.common.util.error.AdErrorCode;

import java.util.List;

/**
 * Splash ad implementation: loads the ad and its resource, then hands it to the UI controller
 */
public class SplashAdImpl {

    private static final String TAG = "SplashAdImpl";
    private SplashAdUIController uiController;
    private ViewGroup container;
    private ResourceDownloader resourceManager;
    private ResourceCallback resourceCallback;
    private Context context;
    private SplashAdListener adListener;

    /**
     * The UI controller is created once here and reused for every load; the downloader comes from
     * AdInitializer.
     */
    public SplashAdImpl(Context context) {
        this.context = context;
        uiController = new SplashAdUIController(this.context);
        resourceManager = AdInitializer.getResourceDownloader();
    }

    public void loadAd(final ViewGroup container, String slotId, SplashAdListener listener) {
        // Stored before the context check so that even that failure reaches the caller.
        adListener = listener;
        if (context == null) {
            notifyLoadFailed(new AdError(AdErrorCode.ERROR_9000));
            return;
        }
        this.container = container;
        // View changes must run on the main thread, so the clearing is posted there; the request
        // below is sent without waiting for it.
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SplashAdImpl.this.container.removeAllViews();
            }
        });

        // Send request
        AdRequest adRequest = new AdRequest();
        adRequest.adType = 1;
        adRequest.slotId = slotId;
        // Request results come back only through this callback, which is attached to the request
        // before it is started.
        AdLoadCallback callback = new AdLoadCallback() {
            @Override
            public void onSuccess(List<AdInfo> data) {
                AppLog.debug(TAG, "onLoad() onSuccess()");
                onMaterialsLoaded(data);
            }

            @Override
            public void onFailure(AdError error) {
                AppLog.error(TAG, "loadAndShow onFailure errorCode=" + error.getCode());
                onError(error);
            }
        };
        adRequest.callback = callback;

        MimoAdInvoker.getInstance().startRequest(adRequest);
    }

    /**
     * Only the first ad is used; a null or empty list is reported as ERROR_2001.
     */
    private void onMaterialsLoaded(List<AdInfo> adInfoList) {
        if (adInfoList == null || adInfoList.size() == 0) {
            notifyLoadFailed(new AdError(AdErrorCode.ERROR_2001));
            return;
        }
        AdInfo adInfo = adInfoList.get(0);
        prepareResource(adInfo);
    }

    /**
     * A non-empty cached path means the file is already local, so the ad is shown at once without
     * downloading.
     */
    private void prepareResource(AdInfo adInfo) {
        String url = adInfo.getResourceUrl();
        String localPath = resourceManager.getCachedPath(url);
        if (!TextUtils.isEmpty(localPath)) {
            AppLog.debugObjects(TAG, "Resource is cached: ", url);
            adInfo.setLocalPath(localPath);
            showMaterial(adInfo);
        } else {
            AppLog.debugObjects(TAG, "Start download resource: ", url);
            // The pending callback stays in resourceCallback until its download succeeds or fails.
            resourceCallback = new ResourceCallback(adInfo);
            resourceManager.addCallback(resourceCallback);
            resourceManager.startDownload(url);
        }
    }

    private void onError(AdError error) {
        notifyLoadFailed(error);
    }

    /**
     * Bound to one ad; each handler acts only when the reported URL equals that ad's resource URL,
     * then unregisters itself and clears resourceCallback, so it acts at most once.
     */
    class ResourceCallback implements ResourceDownloader.DownloadCallback {
        private AdInfo material;

        ResourceCallback(AdInfo material) {
            this.material = material;
        }

        @Override
        public void onDownloadSuccess(String url) {
            AppLog.debugObjects(TAG, "Resource download successful: ", url);
            if (this.material != null && TextUtils.equals(url, this.material.getResourceUrl())) {
                AdInfo material = this.material;
                // The local path is read back from the downloader's cache rather than passed with
                // the event.
                material.setLocalPath(resourceManager.getCachedPath(url));
                showMaterial(material);
                resourceManager.removeCallback(this);
                resourceCallback = null;
            }
        }

        @Override
        public void onDownloadFailed(String url) {
            AppLog.error(TAG, "Resource download failed: " + url);
            if (this.material != null && TextUtils.equals(url, this.material.getResourceUrl())) {
                // A failed download for this ad is reported as ERROR_3000.
                onError(new AdError(AdErrorCode.ERROR_3000));
                resourceManager.removeCallback(this);
                resourceCallback = null;
            }
        }
    }

    /**
     * onAdLoaded fires before rendering starts, so a later render failure follows an already-sent
     * loaded callback.
     */
    final void showMaterial(final AdInfo material) {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
        uiController.showAd(material, container, adListener);
    }

    /**
     * The error is logged even when no listener is set.
     */
    final void notifyLoadFailed(AdError error) {
        AppLog.error(TAG, "notifyLoadFailed error.code=" + error.getCode() + ",error.msg=" + error.getMessage());
        if (adListener != null) {
            adListener.onAdLoadFailed(error.getCode(), error.getMessage());
        }
    }
}
