/*
 * Shows a loaded template ad inside a caller's container and reacts to the page's clicks and
 * closes. showAd swaps the container's content for a TemplateView on the main thread, wires the
 * publisher listener and this controller's own AdActionListener into it, then loads the template
 * URL. Success is tracked as a view plus a load_success event timed from startTime; failures go to
 * onAdError. Page clicks go to AdActionHandler and are tracked, and a close removes the view and
 * tracks it.
 */
package app.template.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import ads.sdk.FeedAd;
import ad.request.model.AdInfo;
import ad.track.ResponseTracker;
import ad.util.AppLog;
import ad.util.MainThreadRunner;
import ad.sdk.core.base.common.util.error.AdErrorCode;
import ad.util.event.AdEventType;
import ad.track.AdTracker;
import com.miui.zeus.mimo.sdk.action.AdActionHandler;
import com.miui.zeus.mimo.sdk.ad.template.TemplateView;

/**
 * 模版广告API在 业务逻辑 层的实现。
 * WebView相关 在 {@link TemplateView} 。
 *
 */
public class TemplateUIController {

    public Context context;
    public ViewGroup container;
    public TemplateView templateView;
    public AdInfo adInfo;
    public ResponseTracker feedbackRecorder;
    public FeedAd.FeedAdListener adListener;
    public AdActionHandler actionManager;
    /**
     * Receives page events from TemplateJavaScriptHandler; the close path hops to the main thread
     * because it changes the view hierarchy, while the click path does not.
     */
    public AdActionListener listener = new AdActionListener() {
        @Override
        public void onClose() {
            AppLog.error("TemplateUIController","onAdClose");
            MainThreadRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    container.removeView(templateView);
                    templateView = null;
                    trackEvent(AdEventType.CLOSE);
                }
            });
        }

        @Override
        public void onClick() {
            AppLog.error("TemplateUIController","onAdClick");
            actionManager.handleClick(adInfo, null);
            trackEvent(AdEventType.CLICK);
        }
    };

    /**
     * Set at the start of showAd and passed to both load tracking calls as the reference time.
     */
    public long startTime;

    public TemplateUIController(Context context) {
        this.context = context;
        feedbackRecorder = new ResponseTracker<>(this.context,"mimosdk_adfeedback");
        actionManager = new AdActionHandler<>(this.context,feedbackRecorder);
    }

    public void showAd(final AdInfo adInfo, final ViewGroup container, final FeedAd.FeedAdListener adListener) {

        AppLog.debug("TemplateUIController","showAd");
        startTime = System.currentTimeMillis();
        this.adListener = adListener;
        if (context == null) {
            notifyLoadFailed(AdErrorCode.ERROR_9000);
            return;
        }
        this.container = container;
        this.adInfo = adInfo;
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Existing children, including an earlier TemplateView, are removed before the
                    // ad is checked, so a failed show leaves the container empty.
                    TemplateUIController.this.container.removeAllViews();
                    templateView = new TemplateView(context);

                    if (adInfo == null || TextUtils.isEmpty(adInfo.getTemplateUrl())) {
                        AppLog.error("TemplateUIController", "baseAdInfo\u6216H5Template\u4fe1\u606f\u4e3a\u7a7a");
                        // A missing ad or template URL reports ERROR_3008 and returns before
                        // anything is added.
                        notifyLoadFailed(AdErrorCode.ERROR_3008);
                        return;
                    }
                    templateView.setTemplateAdInteractionListener(adListener);
                    templateView.setTemplateUIControllerAdListener(listener);
                    templateView.loadTemplate(adInfo.getTemplateUrl());
                    // Success is reported as soon as the view is attached to the container.
                    TemplateUIController.this.container.addView(templateView);
                    //展示成功
                    notifyViewCreated();
                } catch (Exception e) {
                    AppLog.error("TemplateUIController", "exception:" + e.getMessage());
                    // Any exception reports ERROR_3001 straight to the listener, without the
                    // create_view_fail tracking that notifyLoadFailed does.
                    if (TemplateUIController.this.adListener != null) {
                        TemplateUIController.this.adListener.onAdError(AdErrorCode.ERROR_3001.code, AdErrorCode.ERROR_3001.message);
                    }
                }
            }
        });
    }

    /**
     * Only reached after adInfo was checked, so adInfo is non-null when its slot id is read.
     */
    public final void notifyViewCreated() {
        AppLog.error("TemplateUIController","notifyViewCreated");
        trackEvent(AdEventType.VIEW);
        AdTracker.track (adInfo.getSlotId(), adInfo,"LOAD", "load_success",startTime,"");
        if (adListener != null) {
            adListener.onAdShow();
        }
    }

    public final void notifyLoadFailed(AdErrorCode error) {
        AppLog.error("TemplateUIController","notifyLoadFailed error.code=" +  error.code + ",error.msg=" + error.message);
        // 广告信息可能尚未设置
        if (adInfo != null) {
            AdTracker.track (adInfo.getSlotId(), adInfo,"LOAD", "create_view_fail",startTime,"createViewFailed");
        }

        if (adListener != null) {
            adListener.onAdError(error.code, error.message);
        }
    }

    /**
     * Records the event against the current adInfo, which may be null if showAd failed early.
     */
    public final void trackEvent(AdEventType adEventType) {
        if(feedbackRecorder != null){
            feedbackRecorder.trackWithoutPosition(adEventType, adInfo);
        }
    }

    public interface AdActionListener {
        void onClose();
        void onClick();
    }
}
