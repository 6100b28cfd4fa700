/*
 * Wraps a template ad built at construction. load fetches an ad for a position id and reports
 * through FeedLoadListener, and showInContainer places it in a container, reporting show, click,
 * error and dismissal through FeedAdListener.
 */
package ads.sdk;

import android.content.Context;
import android.view.ViewGroup;

import app.template.ui.TemplateAd;

public class FeedAd {
    public TemplateAd delegate;

    public FeedAd(Context context) {
        delegate = new TemplateAd(context);
    }

    public void showInContainer(ViewGroup container, FeedAdListener listener) {
        delegate.showAd(container, listener);
    }

    public void load(String posId, FeedLoadListener loadListener) {
        delegate.loadAd(posId, loadListener);
    }

    public interface FeedAdListener {
        void onAdShow();
        void onAdClick();
        void onAdError(int code, String message);
        void onAdDismissed();
    }

    public interface FeedLoadListener {
        /**
         * Carries no ad data; display goes through showInContainer on the same FeedAd.
         */
        void onAdLoaded();
        void onAdLoadFailed(int code, String message);
    }
}
