// Stand-in for the Xiaomi ad-mediation SDK's reward-video loader: loads through ads.sdk.RewardVideoAd
// in the activity the settings name.
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import ads.sdk.RewardVideoAd;

/**
 * Loads a reward video through an ads.sdk.RewardVideoAd built on config.rewardVideoActivity and
 * hands the listener the wrapped ad or an MMAdError.
 */
public class MMAdRewardVideo {
    private final String slotId;

    public MMAdRewardVideo(Context context, String slotId) {
        this.slotId = slotId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, final RewardVideoAdListener listener) {
        final RewardVideoAd ad = new RewardVideoAd(config.rewardVideoActivity);
        ad.load(slotId, new RewardVideoAd.RewardVideoLoadListener() {
            @Override
            public void onAdLoadSuccess() {
                listener.onRewardVideoAdLoaded(new MMRewardVideoAd(ad));
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                listener.onRewardVideoAdLoadError(new MMAdError(code, message));
            }
        });
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }
}
