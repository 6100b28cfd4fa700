/*
 * Wraps a reward video implementation built from an Activity. load requests an ad for a position
 * id and reports success or failure, and show passes a listener for readiness, dismissal, clicks,
 * errors and video playback events.
 */
package ads.sdk;

import android.app.Activity;

import androidx.annotation.NonNull;

import ads.rewardvideo.RewardVideoAdImpl;

public class RewardVideoAd {
    public RewardVideoAdImpl delegate;

    public RewardVideoAd(Activity activity) {
        delegate = new RewardVideoAdImpl(activity);
    }

    public void show(RewardVideoListener listener) { delegate.show(listener); }

    public void load(String posId, @NonNull RewardVideoLoadListener loadListener) {
        delegate.loadAd(posId, loadListener);
    }

    public interface RewardVideoListener {
        void onAdReady();
        void onAdDismissed();
        void onAdClick();
        /**
         * Errors here carry only a message, with no numeric code as in the load callback.
         */
        void onAdError(String message);
        void onVideoStart();
        void onVideoPause();
        void onVideoResume();
        void onVideoComplete();
    }

    public interface RewardVideoLoadListener {
        void onAdLoadSuccess();
        void onAdLoadFailed(int code, String message);
    }
}
