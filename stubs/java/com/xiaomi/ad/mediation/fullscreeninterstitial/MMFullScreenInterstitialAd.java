// Stand-in for the Xiaomi ad-mediation SDK's loaded interstitial: shows it through ads.sdk.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;

import ads.sdk.InterstitialAd;

/**
 * Here showAd sets empty callbacks and shows nothing, unlike the SDK's.
 */
public class MMFullScreenInterstitialAd {
    private final InterstitialAd ad;

    public MMFullScreenInterstitialAd(InterstitialAd ad) {
        this.ad = ad;
    }

    public void showAd(Activity activity) {
        ad.setListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onRenderFail(int code, String message) {
            }
        });
    }
}
