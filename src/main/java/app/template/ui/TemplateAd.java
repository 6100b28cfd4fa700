/*
 * Loads one template ad for a slot and later shows it. loadAd sends a request through the ad
 * invoker and, on success, stores the first returned ad and tells the load listener. showAd hands
 * that stored ad and a container to TemplateUIController. showAd must follow a successful load,
 * since otherwise the controller receives a null ad and reports an error.
 */
package app.template.ui;

import android.content.Context;
import android.view.ViewGroup;

import ads.sdk.FeedAd;
import ad.sdk.core.base.common.request.AdLoadCallback;
import ad.invoke.MimoAdInvoker;
import ad.request.model.AdInfo;
import ad.request.model.AdRequest;
import ad.util.AppLog;
import ad.sdk.core.base.common.util.error.AdError;
import ad.sdk.core.base.common.util.error.AdErrorCode;

import java.util.List;

/**
 * 模版广告API实现类。处理 模版广告 的加载、展示、以及所有事件的回调。
 *
 */
public class TemplateAd {

    public Context context;
    public TemplateUIController controller;

    public AdInfo adInfo;
    public FeedAd.FeedAdListener interactionListener;
    public FeedAd.FeedLoadListener loadListener;



    /**
     * The controller is made once here and reused for every showAd call.
     */
    public TemplateAd(Context context) {
        this.context = context;
        controller = new TemplateUIController(this.context);
    }

    public void showAd(ViewGroup container, FeedAd.FeedAdListener interactionListener) {
        this.interactionListener = interactionListener;
        controller.showAd(adInfo, container, this.interactionListener);
    }

    public void loadAd(String slotId, FeedAd.FeedLoadListener adListener) {
        loadListener = adListener;
        if (context == null) {
            notifyLoadFailed(new AdError(AdErrorCode.ERROR_9000));
            return;
        }
        AdRequest adRequest = new AdRequest();
        adRequest.adType = 1;
        adRequest.slotId = slotId;
        // Both an error and an empty ad list end in notifyLoadFailed, so the listener gets
        // onAdLoadFailed in either case.
        adRequest.callback = new AdLoadCallback() {

            @Override
            public void onFailure(AdError error) {
                AppLog.error("TemplateAdImpl", "loadAndShow onFailure errorCode=" + error.getCode());
                notifyLoadFailed(error);
            }

            @Override
            public void onSuccess(List<AdInfo> adList) {
                if (adList == null || adList.size() == 0) {
                    notifyLoadFailed(new AdError(AdErrorCode.ERROR_2001));
                    return;
                }

                AppLog.debug("TemplateAdImpl","onLoad() onSuccess()");
                // Only the first ad is kept; any further ads in the list are dropped.
                onAdInfoLoaded(adList.get(0));
            }
        };
        MimoAdInvoker.getInstance().startRequest(adRequest);
    }

    public final void onAdInfoLoaded(AdInfo adInfo) {

        this.adInfo = adInfo;

        if (loadListener != null) {
            loadListener.onAdLoaded();
        }
    }

    /**
     * Passes the error's code and message on; without a load listener the failure is only logged.
     */
    public final void notifyLoadFailed(AdError error) {

        AppLog.error("TemplateAdImpl", "notifyLoadFailed error.code=" +  error.getCode() + ",error.msg=" + error.getMessage());
        if (loadListener != null) {
            loadListener.onAdLoadFailed(error.getCode(), error.getMessage());
        }
    }

}
