// Stand-in for the Xiaomi ad-mediation SDK's interstitial loader: loads through ads.sdk.InterstitialAd
// in the activity the settings name.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import ads.sdk.InterstitialAd;

/**
 * Loads an interstitial through an ads.sdk.InterstitialAd built on config.insertActivity and hands
 * the listener either the wrapped ad or an MMAdError.
 */
public class MMAdFullScreenInterstitial {
    private final String slotId;

    public MMAdFullScreenInterstitial(Context context, String slotId) {
        this.slotId = slotId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, final FullScreenInterstitialAdListener listener) {
        final InterstitialAd ad = new InterstitialAd(config.insertActivity);
        ad.load(slotId, new InterstitialAd.InterstitialLoadListener() {
            @Override
            public void onAdLoadSuccess() {
                listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd(ad));
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                listener.onFullScreenInterstitialAdLoadError(new MMAdError(code, message));
            }
        });
    }

    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoadError(MMAdError error);

        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);
    }
}
