/*
 * Wraps a splash implementation. show has no separate load step; it hands the container, position
 * id and listener to the delegate's loadAd, so loading and display both report through
 * SplashAdListener.
 */
package ads.sdk;

import android.content.Context;
import android.view.ViewGroup;

import ad.splash.SplashAdImpl;

public class SplashAd {
    public SplashAdImpl delegate;

    public SplashAd(Context context) {
        delegate = new SplashAdImpl(context);
    }

    public void show(ViewGroup container, String posId, SplashAdListener listener) {
        delegate.loadAd(container, posId, listener);
    }

    public interface SplashAdListener {
        void onAdLoaded();
        void onAdRenderFailed();
        void onAdShow();
        void onAdClick();
        void onAdDismissed();
        void onAdLoadFailed(int code, String message);
    }
}
