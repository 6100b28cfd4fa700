/*
 * Renders a loaded interstitial ad as a full-screen popup over the activity's content view and
 * reports its events. showAd checks that the ad has a local image, inflates a layout chosen from
 * the ad's template id, binds the image and texts on the main thread and wires the click and close
 * buttons. It then shows a popup window that is created once and reused. The popup's shown and
 * closed callbacks notify the listener and track VIEW and CLOSE, while image clicks run the ad
 * action and track CLICK with the recorded touch position. destroy cancels the popup, releases the
 * click handler and removes pending work from the handler.
 */
package ads.interstitial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.action.AdActionHandler;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;

import ads.sdk.InterstitialAd.InterstitialAdListener;
import ad.request.model.AdInfo;
import ad.track.ResponseTracker;
import ad.util.AppLog;
import ad.util.LayoutResolver;
import ad.util.MainThreadRunner;
import ad.util.ResourceIds;
import ad.util.event.AdEventType;
import ad.track.AdTracker;
import ad.sdk.core.base.common.util.error.AdErrorCode;
import ads.sdk.core.impl.base.view.popup.AdPopupWindow;

public class InterstitialUIController{
    public Activity activity;

    public View anchorView;
    public View contentView;

    public Handler handler;

    public EventRecordRelativeLayout eventLayout;
    public AdInfo adInfo;
    /**
     * Tracker for VIEW, CLICK and CLOSE events, built from the activity and also given to
     * AdActionHandler.
     */
    public ResponseTracker reporter;
    public AdActionHandler actionHandler;


    public InterstitialAdListener adListener;
    /**
     * Built on the first showAd that gets past the image check and reused afterwards, so its
     * window listener is registered only once.
     */
    public AdPopupWindow popupWindow;

    public InterstitialUIController(Activity activity) {
        this.activity = activity;
        reporter = new ResponseTracker(this.activity, "mimosdk_adfeedback");
        actionHandler = new AdActionHandler(this.activity, reporter);
        handler=new Handler(Looper.getMainLooper());
    }

    public void destroy() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.cancel();
        }
        if (actionHandler != null) {
            actionHandler.release();
        }
        activity = null;

        if (handler != null) {
            // Passing null removes every pending callback on this handler, including the delayed
            // reveal of the close button.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void showAd(AdInfo ad, InterstitialAdListener adListener) {
        this.adListener = adListener;
        // Without a local image the ad cannot render, so nothing is shown.
        if (ad == null || TextUtils.isEmpty(ad.getLocalPath())) {
            notifyRenderFail();
            return;
        }
        adInfo = ad;

        try {
            // The content view is re-inflated on every call, so each showing gets fresh bindings
            // for the current ad.
            setupView();

            if (popupWindow == null) {
                popupWindow = new AdPopupWindow(activity);
                popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
                popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                popupWindow.setOutsideDismiss(false);
                popupWindow.setOnWindowListener(new AdPopupWindow.WindowListener() {
                    @Override
                    public void onWindowShown(AdPopupWindow window) {
                        notifyShown();
                        reportAction(AdEventType.VIEW);
                    }

                    @Override
                    public void onWindowClosed(AdPopupWindow window) {
                        notifyClosed();
                        reportAction(AdEventType.CLOSE);
                    }
                });
            }

            if (anchorView == null) {
                // The activity's content frame anchors the popup; it is looked up once and kept
                // for later calls.
                anchorView = activity.findViewById(android.R.id.content);
            }

            // If either view is missing, the show ends with a render failure instead of a popup.
            if (anchorView == null || contentView == null) {
                notifyRenderFail();
                return;
            }

            popupWindow.setContentView(contentView);
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            notifyRenderFail();
            AppLog.error("InterstitialUIController", e.getMessage());
        }

    }

    public final void reportAction(AdEventType action) {
        // Only clicks carry position data, read from the event layout bound in bindContent; views
        // and closes are tracked without it.
        if (action == AdEventType.CLICK) {
            reporter.trackAsync(action,adInfo,eventLayout.getViewEventInfo());
        } else {
            reporter.trackWithoutPosition(action, adInfo);
        }
    }

    public final void setupView() {
      bindContent();
      bindClickListeners();
    }

    public final void bindContent() {

        // A layout id of 0 means the template id has no mapping, so the horizontal layout is used
        // instead.
        int layoutId = LayoutResolver.getInterstitialLayoutId(adInfo.getTemplateId());

        if (layoutId == 0) {
            layoutId = ResourceIds.getLayoutId("mimo_interstitial_view_horizontal");
        }


        // Inflated without a parent; the popup becomes its container through setContentView.
        contentView = LayoutInflater.from(activity).inflate(layoutId, null);

        final String imagePath = adInfo.getLocalPath();
        // Without a local image the ad cannot render (showAd checks this before binding); the
        // content view is kept but the close delay is never scheduled.
        if (TextUtils.isEmpty(imagePath)) {
            notifyRenderFail();
            return;
        }


        // Decoding and binding run on the main thread. The text views are null-checked because a
        // given layout may lack them, while the image view is used without a check.
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap image = BitmapFactory.decodeFile(imagePath, options);
                eventLayout = contentView.findViewById(ResourceIds.getViewId("mimo_interstitial_ad_image_layout"));
                ImageView previewImage = contentView.findViewById(ResourceIds.getViewId("mimo_interstitial_ad_picture_view"));
                TextView adTag = contentView.findViewById(ResourceIds.getViewId("mimo_interstitial_tv_adMark"));
                TextView adButton = contentView.findViewById(ResourceIds.getViewId("mimo_interstitial_download_btn"));
                TextView tvSummary = contentView.findViewById(ResourceIds.getViewId("mimo_interstitial_summary"));
                TextView adBrand = contentView.findViewById(ResourceIds.getViewId("mimo_interstitial_brand"));
                if (adTag != null) {
                    adTag.setText(adInfo.getAdMark());
                }
                if (adButton != null)
                    adButton.setText(adInfo.getButtonText());
                if (tvSummary != null)
                    tvSummary.setText(adInfo.getSummary());
                if (adBrand != null)
                    adBrand.setText(adInfo.getBrand());
                previewImage.setImageBitmap(image);
            }
        });
        // the close button only appears after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                 // Runs 2000 ms after binding on the main-thread handler; destroy cancels it if it
                 // has not run yet.
                 contentView.findViewById(ResourceIds.getViewId("mimo_interstitial_close_img")).setVisibility(View.VISIBLE);
            }
        },2000);

    }

    public final void bindClickListeners() {
        // Tapping the image layout runs the ad action, tracks the click, notifies the listener and
        // then cancels the popup if it is still showing.
        contentView.findViewById(ResourceIds.getViewId("mimo_interstitial_ad_image_layout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHandler.handleClick(adInfo, null);
                reportAction(AdEventType.CLICK);
                notifyClick();
                if (popupWindow.isShowing()) {
                    popupWindow.cancel();
                }
            }
        });


        contentView.findViewById(ResourceIds.getViewId("mimo_interstitial_close_img")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.cancel();
                }
            }
        });
    }

    public final void notifyShown() {
        if (adListener != null) {
            adListener.onAdShow();
        }
        // load_success is tracked here with the current time as its start, that is, when the
        // window is shown.
        AdTracker.track(adInfo.getTrackerId(),adInfo, "LOAD", "load_success",System.currentTimeMillis(), "");
    }

    public final void notifyClosed() {
        if (adListener != null) {
            adListener.onAdClose();
        }
    }

    public final void notifyClick() {
        if (adListener != null) {
            adListener.onAdClick();
        }
    }


    public final void notifyRenderFail() {
        if (adListener != null) {
            AdErrorCode e = AdErrorCode.ERROR_3001;
            adListener.onRenderFail(e.code, e.message);
        }
    }
}
