/*
 * Connects a host-supplied view to one ad, recording clicks and on-screen exposure through a
 * ResponseTracker and forwarding them to a BannerAdListener. bindView installs the click handler
 * and posts an ExposureChecker on a main-looper Handler; the checker's callback logs a VIEW event
 * and calls onAdShow. Events read adInfo at the moment they fire, so setAdInfo must have run by
 * then. release frees the action handler and removes the pending exposure check.
 */
package ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import ads.sdk.BannerAd;
import ad.request.model.AdInfo;
import ads.sdk.core.impl.base.view.ExposureChecker;
import ad.track.ResponseTracker;
import ad.util.AppLog;
import ad.util.event.AdEventType;
import com.miui.zeus.mimo.sdk.action.AdActionHandler;

public class NativeAdUIController {

    public Context context;

    public View adView;

    public ResponseTracker<AdInfo> tracker;

    public AdActionHandler<AdInfo> actionHandler;

    public AdInfo adInfo;

    public BannerAd.BannerAdListener interactionListener;

    public Handler handler;

    public ExposureChecker exposureChecker;

    public NativeAdUIController(Context context) {
        this.context = context;
        // The same tracker instance is given to the action handler, so event logs and click
        // actions share it.
        this.tracker = new ResponseTracker<>(context, "mimosdk_adfeedback");
        this.actionHandler = new AdActionHandler<>(context, tracker);
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void release() {
        if (actionHandler != null) {
            actionHandler.release();
        }

        if (exposureChecker != null) {
            handler.removeCallbacks(exposureChecker);
        }

        context = null;
    }

    public void bindView(View adView, BannerAd.BannerAdListener listener) {
        this.adView = adView;
        this.interactionListener = listener;

        // 注册点击事件
        registerClickListener();

        // 注册曝光
        exposureChecker = new ExposureChecker(handler, adView, new ExposureChecker.ExposureCallback() {
            @Override
            public void onExposed() {
                handleExposure();
            }
        });
        if (exposureChecker != null) {
            handler.removeCallbacks(exposureChecker);
            handler.post(exposureChecker);
        }
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public final void trackEvent(AdEventType event) {
        AppLog.debugObjects("NativeAdUIController", "trackAdEvent:", event.name());
        tracker.trackWithoutPosition(event, adInfo);
    }

    public final void handleExposure() {
        trackEvent(AdEventType.VIEW);
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
    }

    public final void registerClickListener() {
        // Without a bound view there is nothing to listen on, so the handler is only set after
        // bindView assigns adView.
        if (adView == null) {
            return;
        }
        adView.requestFocus();
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click is logged as a CLICK event first, then the action handler acts on the
                // ad, and only then does the listener hear onAdClick.
                trackEvent(AdEventType.CLICK);

                actionHandler.handleClick(adInfo, null);

                if (interactionListener != null) {
                    interactionListener.onAdClick();
                }
            }
        });
    }
}
