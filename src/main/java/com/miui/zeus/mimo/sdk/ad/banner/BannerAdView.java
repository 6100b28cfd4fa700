/*
 * Binds one AdInfo into a banner: the template's layout or the default one is inflated, title and
 * summary filled, and clicks on the whole view and on the close button wired to the listener. The
 * image comes from the shared ResourceDownloader: a cached path is shown at once, otherwise a
 * callback is registered and the download started, and the result is handled on the main thread.
 * destroy unregisters that callback and empties the view.
 */
package com.miui.zeus.mimo.sdk.ad.banner;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.view.EventRecordFrameLayout;

import ad.request.model.AdInfo;
import ad.sdk.core.base.common.request.init.AdInitializer;
import ad.sdk.core.base.common.request.init.ResourceDownloader;
import ad.track.TouchPosition;
import ad.util.LayoutResolver;
import ad.util.MainThreadRunner;
import ad.util.ResourceIds;

/**
 * One template banner: the layout of the ad's style with its image, title and summary. It tells its
 * listener once the image is shown (or could not be had), and of clicks and the close button.
 */
public class BannerAdView extends EventRecordFrameLayout {

    public interface BannerListener {
        void onShowFailed();
        void onViewLoaded(BannerAdView view);
        void onClick(TouchPosition position);
        void onClose();
    }

    /**
     * Set before bindAd: the click, close and image paths all call it directly.
     */
    private BannerListener listener;
    /**
     * Kept so destroy can unregister it; stays null when the image was already cached.
     */
    private ResourceDownloader.DownloadCallback imageCallback;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void bindAd(AdInfo adInfo) {
        int layoutId = LayoutResolver.getBannerLayoutId(adInfo.getTemplateId());
        // LayoutResolver gives 0 for a template it does not map, and the default layout is used;
        // inflating into this attaches the views to the banner itself.
        LayoutInflater.from(getContext()).inflate(layoutId != 0 ? layoutId : ResourceIds.getLayoutId("mimo_banner_view_layout"), this);
        ((TextView) findViewById(ResourceIds.getViewId("mimo_banner_view_title"))).setText(adInfo.getTitle());
        ((TextView) findViewById(ResourceIds.getViewId("mimo_banner_view_summary"))).setText(adInfo.getSummary());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inherited getViewEventInfo supplies the TouchPosition handed on with the
                // click.
                listener.onClick(getViewEventInfo());
            }
        });
        findViewById(ResourceIds.getViewId("mimo_banner_view_close")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });

        final String url = adInfo.getImageUrl();
        final ResourceDownloader downloader = AdInitializer.getResourceDownloader();
        // A null or empty cached path means the image is not on disk yet.
        if (!TextUtils.isEmpty(downloader.getCachedPath(url))) {
            showImage(downloader.getCachedPath(url));
            return;
        }
        imageCallback = new ResourceDownloader.DownloadCallback() {
            @Override
            public void onDownloadSuccess(String doneUrl) {
                // Results for other URLs are ignored; only this banner's URL ends its wait.
                if (TextUtils.equals(doneUrl, url)) {
                    // Unregisters on the first result for its URL, so success or failure is
                    // reported at most once.
                    downloader.removeCallback(this);
                    // The download callback may run off the main thread, and views may only be
                    // touched on it.
                    MainThreadRunner.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showImage(downloader.getCachedPath(url));
                        }
                    });
                }
            }

            @Override
            public void onDownloadFailed(String failedUrl) {
                if (TextUtils.equals(failedUrl, url)) {
                    downloader.removeCallback(this);
                    MainThreadRunner.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onShowFailed();
                        }
                    });
                }
            }
        };
        // Registered before startDownload, so a result that arrives at once is not missed.
        downloader.addCallback(imageCallback);
        downloader.startDownload(url);
    }

    private void showImage(String path) {
        ((ImageView) findViewById(ResourceIds.getViewId("mimo_banner_view_image"))).setImageBitmap(BitmapFactory.decodeFile(path));
        // Reached even when decodeFile gave null for an unreadable file, which leaves the image
        // empty.
        listener.onViewLoaded(this);
    }

    public void destroy() {
        if (imageCallback != null) {
            AdInitializer.getResourceDownloader().removeCallback(imageCallback);
        }
        removeAllViews();
    }
}
