/*
 * Holds AdEventListener, the callbacks for an ad view's render result, its display, clicks and
 * dismissal.
 */
package ads.sdk.core.impl.base;

public class AdListeners {

    public interface AdEventListener {
        void onRenderFail(int code, String msg);
        void onRenderSuccess();
        void onAdShow();
        void onAdClick();
        void onAdDismiss();
    }
}
