/*
 * Wraps a native ad loader built at construction. load passes a position id and a load listener to
 * it, and bindView hands it an ad view with a show and click listener.
 */
package ads.sdk;

import android.content.Context;
import android.view.View;

import ads.nativead.NativeAdLoader;

public class BannerAd {
    public NativeAdLoader delegate;

    public BannerAd(Context context) {
        delegate = new NativeAdLoader(context);
    }

    /**
     * destroy and bindView do nothing once the public delegate has been set to null.
     */
    public void destroy() { if (delegate != null) delegate.destroy(); }
    public void bindView(View adView, BannerAdListener listener) {
        if (delegate != null)
            delegate.bindView(adView, listener);
    }

    public void load(String posId, BannerLoadListener loadListener) {
        delegate.loadAd(posId, loadListener);
    }

    public interface BannerAdListener {
        void onAdShow();
        void onAdClick();
    }

    public interface BannerLoadListener {
        /**
         * Gives the loaded ad's data to the caller as a NativeAdInfo.
         */
        void onAdLoadSuccess(NativeAdInfo info);
        void onAdLoadFailed(int code, String message);
    }
}
