/*
 * Wraps an interstitial implementation built from an Activity. load reports success or failure
 * through InterstitialLoadListener, and the display callbacks come through InterstitialAdListener.
 */
package ads.sdk;

import android.app.Activity;

import androidx.annotation.NonNull;

import ads.interstitial.InterstitialAdImpl;

public class InterstitialAd {
    public InterstitialAdImpl delegate;

    public InterstitialAd(Activity activity) {
        delegate = new InterstitialAdImpl(activity);
    }

    public void destroy() { delegate.destroy(); }
    /**
     * Hands the listener to the delegate's show call rather than only storing it.
     */
    public void setListener(InterstitialAdListener listener) { delegate.show(listener); }

    /**
     * The load listener is marked non-null and receives the only report of the load outcome.
     */
    public void load(String posId, @NonNull InterstitialLoadListener loadListener) {
        delegate.loadAd(posId, loadListener);
    }

    public interface InterstitialAdListener {
        void onAdShow();
        void onAdClick();
        void onAdClose();
        void onRenderFail(int code, String message);
    }

    public interface InterstitialLoadListener {
        void onAdLoadSuccess();
        void onAdLoadFailed(int code, String message);
    }
}
