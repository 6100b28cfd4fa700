/*
 * Renders a loaded splash ad into the caller's container and later removes it. showAd, on the main
 * thread, inflates the layout, fills the image and text views from the ad's local file and fields,
 * wires skip and click handlers, fades the container in, then tracks a view event and calls
 * onAdShow. Fading in also posts timeoutTask for TIMEOUT_DURATION; skip, click and the timeout all
 * end in notifyAdViewDismiss, which cancels the timeout, fades the container out, clears it and
 * calls onAdDismissed. Rendering failures go through notifyLoadFailed with an error code and a
 * tracked create-view failure. The ad, container and listener live in fields because the handlers
 * and the timeout read them after showAd returns.
 */
package ad.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.action.AdActionHandler;
import com.miui.zeus.mimo.sdk.view.EventRecordFrameLayout;

import ads.sdk.SplashAd.SplashAdListener;
import ad.request.model.AdInfo;
import ad.track.ResponseTracker;
import ad.util.AdSdkConfig;
import ad.util.AppLog;
import ad.util.MainThreadRunner;
import ad.util.ResourceIds;
import ad.util.TimeUtils;
import ad.sdk.core.base.common.util.error.AdErrorCode;
import ad.util.event.AdEventType;
import ad.track.AdTracker;
import ad.sdk.core.base.common.util.task.NamedRunnable;

/**
 * Show splash ad and dismiss ad
 */
public class SplashAdUIController {

    private static final String TAG = "SplashAdUIController";

    // Fade duration for showing and dismissing the ad.
    private static final int FADE_DURATION = TimeUtils.millisPerSecond * 1 / 4;

    // Time guard: the ad is dismissed automatically if it is still shown
    // after this duration
    private static final int TIMEOUT_DURATION = TimeUtils.millisPerSecond * 5;

    // Inflated splash ad layout
    private EventRecordFrameLayout adView;

    private Context context;
    private AdInfo material;
    private ViewGroup container;
    private SplashAdListener listener;
    private LayoutInflater inflater;
    private ResponseTracker tracker;
    private AdActionHandler actionHandler;

    /**
     * Passed to AdTracker with the load outcome so tracked results measure from the start of
     * showAd.
     */
    private long startTime;
    /**
     * Posted by scheduleTimeout and removed by cancelTimeout; when it runs, the ad is dismissed as
     * by skip but without a CLOSE event.
     */
    private Runnable timeoutTask = new NamedRunnable(TAG, "Splash time guard exception:") {
        @Override
        public void execute() {
            notifyAdViewDismiss();
        }
    };

    public SplashAdUIController(Context context) {
        this.context = context;
        // One tracker serves both event tracking and the click action handler.
        tracker = new ResponseTracker(this.context, "mimosdk_adfeedback");
        actionHandler = new AdActionHandler(this.context, tracker);
        inflater = LayoutInflater.from(this.context);
    }

    public void showAd(AdInfo adInfo, ViewGroup adContainer, SplashAdListener adListener) {
        AppLog.debug(TAG, "showAd");
        // Set before any check so every tracked outcome of this call uses this start time.
        startTime = System.currentTimeMillis();
        if (this.context == null) {
            notifyLoadFailed(AdErrorCode.ERROR_9000);
            return;
        }
        // Kept in fields since the posted task, the click handlers and the timeout read them
        // later.
        this.listener = adListener;
        this.container = adContainer;
        this.material = adInfo;
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Inflated without a parent and then added to the container; adView is
                    // replaced on each call.
                    adView = (EventRecordFrameLayout) inflater.inflate(ResourceIds.getLayoutId("mimo_splash_view_ad"), null);
                    container.addView(adView);
                    String localPath = material.getLocalPath();
                    // An empty local path ends rendering with ERROR_3000 before any image is
                    // decoded.
                    if (TextUtils.isEmpty(localPath)) {
                        notifyLoadFailed(AdErrorCode.ERROR_3000);
                        return;
                    }
                    // Default options decode the image at its full size.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
                    ((ImageView) adView.findViewById(ResourceIds.getViewId("mimo_splash_background"))).setImageBitmap(bitmap);
                    ((TextView) adView.findViewById(ResourceIds.getViewId("mimo_splash_tv_adMark"))).setText(material.getAdMark());
                    ((TextView) adView.findViewById(ResourceIds.getViewId("mimo_splash_title"))).setText(material.getTitle());
                    ((TextView) adView.findViewById(ResourceIds.getViewId("mimo_splash_summary"))).setText(material.getSummary());
                    // Skip tracks CLOSE, then dismisses the ad.
                    adView.findViewById(ResourceIds.getViewId("mimo_splash_skip")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackEvent(AdEventType.CLOSE);
                            notifyAdViewDismiss();
                        }
                    });
                    // A click tracks CLICK with the touch info recorded by adView, hands the ad to
                    // the action handler, then notifyAdClicked dismisses it.
                    adView.findViewById(ResourceIds.getViewId("mimo_splash_custom_area")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackEvent(AdEventType.CLICK);
                            actionHandler.handleClick(material, null);
                            notifyAdClicked();
                        }
                    });
                    // The VIEW event and onAdShow come only after every view is filled and the
                    // handlers are set.
                    fadeInView(container);
                    trackEvent(AdEventType.VIEW);
                    notifyCreateViewSuccess();
                } catch (Exception exception) {
                    AppLog.error(TAG, "showAd Exception:" + exception.getMessage());
                    notifyLoadFailed(AdErrorCode.ERROR_3001);
                    if (listener != null) {
                        listener.onAdRenderFailed();
                    }
                }
            }
        });
    }

    /**
     * Only CLICK events carry adView's recorded event info; the others are sent without position.
     */
    private void trackEvent(AdEventType eventType){
        if(eventType == AdEventType.CLICK){
            tracker.trackAsync(eventType, material, adView.getViewEventInfo());
        }else {
            tracker.trackWithoutPosition(eventType, material);
        }
    }

    /**
     * Tracks a create_view_fail LOAD event with startTime before calling the listener.
     */
    private void notifyLoadFailed(AdErrorCode errorCode) {
        AppLog.error(TAG, "notifyLoadFailed error.code=" + errorCode.code + ",error.msg=" + errorCode.message);
        AdTracker.track(material.getSlotId(), material, "LOAD", "create_view_fail", startTime, "createViewFailed");

        if (listener != null) {
            listener.onAdLoadFailed(errorCode.code, errorCode.message);
        }
    }

    /**
     * The timeout is counted from the start of the fade-in; the container is made visible again
     * because fadeOutAndRemove leaves it GONE.
     */
    private void fadeInView(View view) {
        scheduleTimeout();
        container.setVisibility(View.VISIBLE);
        // Opacity goes from 0 to 1 over FADE_DURATION, a quarter of TimeUtils.millisPerSecond.
        AlphaAnimation animation = new AlphaAnimation(0.f, 1.f);
        animation.setDuration(FADE_DURATION);
        view.startAnimation(animation);
    }

    /**
     * Cancelling first keeps the timeout from starting a second dismissal after skip or click;
     * views are removed only when the fade ends.
     */
    private void fadeOutAndRemove() {
        cancelTimeout();
        AlphaAnimation animation = new AlphaAnimation(1.f, 0.f);
        animation.setDuration(FADE_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The whole container fades, not just adView.
        container.startAnimation(animation);
    }

    private void cancelTimeout() {
        // removeCallbacks matches the same Runnable instance, which is why timeoutTask is a single
        // field reused for posting and removal.
        AdSdkConfig.getHandler().removeCallbacks(timeoutTask);
    }

    private void scheduleTimeout() {
        AdSdkConfig.getHandler().postDelayed(timeoutTask, TIMEOUT_DURATION);
    }

    /**
     * The listener sees onAdClick before onAdDismissed.
     */
    private void notifyAdClicked() {
        AppLog.debug(TAG, "notifyAdClicked");
        if (listener != null) {
            listener.onAdClick();
        }
        // the ad view should be dismissed after clicked
        notifyAdViewDismiss();
    }

    /**
     * Reached from skip, click and the timeout; onAdDismissed fires right away, before the
     * fade-out ends.
     */
    private void notifyAdViewDismiss() {
        AppLog.debug(TAG, "notifyAdViewDismiss");
        fadeOutAndRemove();
        if (listener != null) {
            listener.onAdDismissed();
        }
    }

    /**
     * Tracks load_success with an empty message, then tells the listener the ad is shown.
     */
    private void notifyCreateViewSuccess() {
        AppLog.debug(TAG, "notifyCreateViewSuccess");
        AdTracker.track(material.getSlotId(), material, "LOAD", "load_success", startTime, "");
        if (listener != null) {
            listener.onAdShow();
        }
    }
}
