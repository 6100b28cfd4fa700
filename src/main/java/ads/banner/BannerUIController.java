/*
 * Shows a banner ad inside a caller's container and reports its lifecycle to an AdEventListener
 * and a ResponseTracker. showBanner posts creation of a BannerAdView to the main thread with this
 * controller as its listener. onViewLoaded then places the view, attaches a fresh ShownView to the
 * container and arms an ExposureChecker, whose firing reports the view event. loadAd swaps in a
 * further ad the same way but sets slideMode first, so placeAdView slides the new view over the
 * old one. Clicks and closes come back through the listener interfaces, and onClose tears
 * everything down via destroy.
 */
package ads.banner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.zeus.mimo.sdk.action.AdActionHandler;
import com.miui.zeus.mimo.sdk.ad.banner.BannerAdView;

import ads.sdk.core.impl.base.AdListeners.AdEventListener;
import ad.request.model.AdInfo;
import ad.track.ResponseTracker;
import ad.track.TouchPosition;
import ad.util.AppLog;
import ad.util.event.AdEventType;
import ad.track.AdTracker;
import ad.util.app.AppInfo;
import ad.sdk.core.base.common.util.error.AdErrorCode;
import ads.sdk.core.impl.base.view.ExposureChecker;
import ads.sdk.core.impl.base.view.ShownView;

public class BannerUIController implements BannerAdView.BannerListener, ShownView.OnShownListener {
    public Context context;

    // set when a further ad replaces the current one; the new view then slides in
    public boolean slideMode;
    /**
     * The banner currently in the container. It becomes the incoming view when a slide ends or is
     * cancelled, and it is null after destroy, when loadAd ignores calls.
     */
    public BannerAdView bannerView;
    public AdInfo adInfo;
    public AdEventListener adListener;
    public ViewGroup container;
    public ShownView shownView;
    public ExposureChecker exposureChecker;
    /**
     * Bound to the main looper, so view creation, binding and exposure checks run on the UI thread
     * whichever thread calls showBanner or loadAd.
     */
    public Handler handler;
    public ResponseTracker<AdInfo> reporter;
    public AdActionHandler actionHandler;
    /**
     * Wall-clock time of the latest showBanner call, passed to AdTracker as the start of the load
     * for both load_success and create_view_fail.
     */
    public long startTime=0;
    public BannerUIController(@NonNull Context context, ResponseTracker<AdInfo> reporter) {
        this.context = context.getApplicationContext();
        this.reporter = reporter;

        handler = new Handler(Looper.getMainLooper());
       actionHandler=new AdActionHandler<>(this.context,this.reporter);
    }

    /**
     * Returns the first direct child that is a ShownView, or null; nested children are not
     * searched.
     */
    public ShownView findShownView(ViewGroup container) {
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = container.getChildAt(i);
            if (view instanceof ShownView) {
                return (ShownView) view;
            }
        }
        return null;
    }

    @Override
    public void onShowFailed() {
        // Reached when building or binding a banner view throws. The failure is tracked against
        // startTime and reported as ERROR_3000, and unlike renderFail the listener is kept.
        AdTracker.track(adInfo.getTrackerId(),adInfo, "LOAD", "create_view_fail", startTime, "create_view_fail");
        if (adListener != null) {
            AdErrorCode e=AdErrorCode.ERROR_3000;
            adListener.onRenderFail(e.code, e.message);
        }
    }

    public final void renderFail(int code, String msg) {
        if (adListener != null) {
            adListener.onRenderFail(code, msg);
        }
        adListener = null;
    }

    @Override
    public void onViewLoaded(BannerAdView view) {
        AdTracker.track(adInfo.getTrackerId(),adInfo, "LOAD", "load_success", startTime, "");
        if (container != null) {
            // Placement comes first because in non-slide mode it clears the container, which also
            // removes any earlier ShownView. findShownView below therefore only finds one when the
            // previous banner was kept for a slide.
            placeAdView(view);

            shownView = findShownView(container);
            if (shownView != null) {
                container.removeView(shownView);
            }

            shownView = new ShownView(container);

            // Once the container counts as exposed, the check reports the view event through
            // notifyShown; onShown posts it on the main-thread handler.
            exposureChecker = new ExposureChecker(handler, container, new ExposureChecker.ExposureCallback() {

                @Override
                public void onExposed() {
                    notifyShown();
                }
            });

            shownView.setOnShownListener(BannerUIController.this);
            container.addView(shownView);
        }

        if (adListener != null) {
            adListener.onRenderSuccess();
        }
    }

    public void loadAd(final AdInfo info) {
        if (container == null || info == null || bannerView == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Set before binding so that the following onViewLoaded slides the new view in
                    // instead of clearing the container. If binding throws, onShowFailed tracks
                    // the failure against the ad that is still current.
                    slideMode = true;
                    BannerAdView bv=new BannerAdView(context);
                    bv.setBannerListener(BannerUIController.this);
                    bv.bindAd(info);
                    adInfo = info;
                } catch (Exception e) {
                    AppLog.errorWithThrowable("BannerUIController", "Failed to create view", e);
                    onShowFailed();
                }
            }
        });
    }

    public void showBanner(@Nullable final AdInfo info, @NonNull ViewGroup container, final AdEventListener listener) {
        startTime=System.currentTimeMillis();
        AppLog.debug("BannerUIController", "showBanner");
        adInfo = info;
        adListener = listener;
        // A null ad fails at once with ERROR_2001 and the listener is cleared through renderFail.
        // The container is not stored, so no view is created.
        if (adInfo == null) {
            AdErrorCode e=AdErrorCode.ERROR_2001;
            renderFail(e.code, e.message);
            AppLog.error("BannerUIController", "Empty splash ad info view arguments");
            return;
        }
        this.container = container;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    bannerView = new BannerAdView(context);
                    bannerView.setBannerListener(BannerUIController.this);
                    bannerView.bindAd(info);
                } catch (Exception e) {
                    AppLog.errorWithThrowable("BannerUIController", "Failed to create view", e);
                    onShowFailed();
                }
            }
        });
    }

    @Override
    public void onClick(TouchPosition position) {
        reporter.trackAsync(AdEventType.CLICK,adInfo,position);
        actionHandler.handleClick(adInfo,null);
        notifyClick();
    }

    @Override
    public void onClose() {
        reporter.trackAsync(AdEventType.CLOSE,adInfo,null);
        // The listener is told before destroy clears the container, and notifyDismiss then drops
        // it so the dismissal is reported once.
        notifyDismiss();
        destroy();
    }

    public final void animateSwitch(final BannerAdView newView) {
        if (bannerView == null) {
            return;
        }

        // Screen width is the slide distance. With a width of 1080, the old view moves from its
        // current offset to -1080 while the new one moves from 1080 to 0, both at once.
        int w = AppInfo.getScreenWidth(context);

        ObjectAnimator oldAnim = ObjectAnimator.ofFloat(bannerView, "translationX", bannerView.getTranslationX(), -w);
        ObjectAnimator newAnim = ObjectAnimator.ofFloat(newView, "translationX", w, 0);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(oldAnim, newAnim);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The old view leaves the container and is destroyed only when the animation
                // completes; on cancel it is just dropped.
                if (bannerView != null) {
                    container.removeView(bannerView);
                    bannerView.destroy();
                }
                bannerView = newView;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                bannerView = newView;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSet.start();
    }

    @Override
    public void onShown() {
        // Any pending check is removed before posting, so repeated shown callbacks leave only one
        // check queued.
        if (exposureChecker != null) {
            handler.removeCallbacks(exposureChecker);
            handler.post(exposureChecker);
        }
    }

    public final void placeAdView(final BannerAdView view) {
        if (!slideMode) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            container.removeAllViews();
            container.addView(view, lp);
        } else {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Starting the new view one screen width to the right keeps it off-screen until the
            // animation begins, matching the start value in animateSwitch.
            view.setTranslationX(AppInfo.getScreenWidth(context));
            // The old view stays until the slide ends (animateSwitch removes it).
            container.addView(view, lp);
            animateSwitch(view);
        }
    }

    @Override
    public void onHidden() {
        if (exposureChecker != null) {
            handler.removeCallbacks(exposureChecker);
        }
    }

    /**
     * Cancels the exposure check, empties the container, releases the click handler and destroys
     * the current banner; adListener is left as it is.
     */
    public void destroy() {
        if (exposureChecker != null) {
            handler.removeCallbacks(exposureChecker);
        }
        if (container != null) {
            container.removeAllViews();
        }
        actionHandler.release();
        if (bannerView != null) {
            bannerView.destroy();
        }
        bannerView = null;
    }

    public final void notifyShown() {
        reporter.trackWithoutPosition(AdEventType.VIEW, adInfo);
        if (adListener != null) {
            adListener.onAdShow();
        }
    }

    public final void notifyClick() {
        if (adListener != null) {
            adListener.onAdClick();
        }
    }

    public final void notifyDismiss() {
        if (adListener != null) {
            adListener.onAdDismiss();
            adListener = null;
        }
    }
}
