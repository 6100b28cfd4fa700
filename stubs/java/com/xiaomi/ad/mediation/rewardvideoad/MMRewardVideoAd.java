// Stand-in for the Xiaomi ad-mediation SDK's loaded reward video: shows it through ads.sdk and
// reports its events; a video closed before its end counts as skipped and gives no reward.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdError;

import ads.sdk.RewardVideoAd;

/**
 * Shows the video through ads.sdk and relays its events to the interaction listener, which must be
 * set before they arrive; a full view gives complete then reward, a dismissal reports skipped
 * first unless complete came, and errors carry code -1.
 */
public class MMRewardVideoAd {
    private final RewardVideoAd ad;
    private RewardVideoAdInteractionListener listener;

    public MMRewardVideoAd(RewardVideoAd ad) {
        this.ad = ad;
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        ad.show(new RewardVideoAd.RewardVideoListener() {
            boolean completed;

            @Override
            public void onAdReady() {
            }

            @Override
            public void onVideoStart() {
                listener.onAdShown(MMRewardVideoAd.this);
            }

            @Override
            public void onAdClick() {
                listener.onAdClicked(MMRewardVideoAd.this);
            }

            @Override
            public void onVideoComplete() {
                completed = true;
                listener.onAdVideoComplete(MMRewardVideoAd.this);
                listener.onAdReward(MMRewardVideoAd.this, new MMAdReward());
            }

            @Override
            public void onAdDismissed() {
                if (!completed) {
                    listener.onAdVideoSkipped(MMRewardVideoAd.this);
                }
                listener.onAdClosed(MMRewardVideoAd.this);
            }

            @Override
            public void onAdError(String message) {
                listener.onAdError(MMRewardVideoAd.this, new MMAdError(-1, message));
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoResume() {
            }
        });
    }

    public interface RewardVideoAdInteractionListener {
        void onAdClicked(MMRewardVideoAd ad);

        void onAdShown(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdVideoSkipped(MMRewardVideoAd ad);

        void onAdVideoComplete(MMRewardVideoAd ad);
    }
}
