/*
 * Loads one native ad by code and reports it to a BannerLoadListener. loadAd stores the listener
 * and starts a one-ad request through the invoker singleton. Its callback routes success to
 * handleLoadedAds, which gives the first ad to the shared NativeAdUIController and wraps it in a
 * NativeAdDataImpl for the listener. Failures go to notifyLoadFailed. The controller's click and
 * exposure events use whatever ad it holds when they fire, so bindView pairs with a successful
 * load.
 */
package ads.nativead;

import android.content.Context;
import android.view.View;

import ads.sdk.BannerAd;
import ad.sdk.core.base.common.request.AdLoadCallback;
import ad.invoke.MimoAdInvoker;
import ad.request.model.AdInfo;
import ad.request.model.AdRequest;
import ad.sdk.core.base.common.util.error.AdError;
import ad.sdk.core.base.common.util.error.AdErrorCode;

import java.util.List;

public class NativeAdLoader {

    public BannerAd.BannerLoadListener loadListener;

    public NativeAdUIController uiController;

    public NativeAdLoader(Context context) {
        uiController = new NativeAdUIController(context);
    }

    public void destroy() {
        if (uiController != null) {
            uiController.release();
        }
    }

    public void bindView(View adView, BannerAd.BannerAdListener listener) {
        uiController.bindView(adView, listener);
    }

    public void loadAd(String code, BannerAd.BannerLoadListener loadListener) {
        this.loadListener = loadListener;
        AdRequest request = new AdRequest();
        request.adCount = 1;
        request.adCode = code;
        request.callback = new AdLoadCallback() {
            @Override
            public void onLoadSuccess(List<AdInfo> adList) {
                handleLoadedAds(adList);
            }

            @Override
            public void onLoadFailed(AdError error) {
                notifyLoadFailed(error);
            }
        };
        MimoAdInvoker.getInstance().startRequest(request);
    }

    public final void handleLoadedAds(List<AdInfo> adList) {
        // A null or empty list is reported as ERROR_2001 through the same path as a request
        // failure.
        if (adList == null || adList.size() == 0) {
            notifyLoadFailed(new AdError(AdErrorCode.ERROR_2001));
            return;
        }

        // Only the first ad is used, which matches the request's adCount of 1.
        AdInfo adInfo = adList.get(0);
        uiController.setAdInfo(adInfo);
        NativeAdDataImpl data = new NativeAdDataImpl();
        data.setAdInfo(adInfo);

        if (loadListener != null) {
            loadListener.onAdLoadSuccess(data);
        }
    }

    public final void notifyLoadFailed(AdError error) {
        if (loadListener != null) {
            loadListener.onAdLoadFailed(error.getErrorCode(), error.getErrorMessage());
        }
    }
}
