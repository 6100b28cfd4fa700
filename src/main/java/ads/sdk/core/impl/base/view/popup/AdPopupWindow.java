/*
 * PopupWindow that reports its lifecycle to one WindowListener. showAtLocation reports shown after
 * the super call. Each dismissal, whether through cancel, dismiss, the back key or an outside
 * touch, reports closed through the dismiss listener set in the constructor.
 */
package ads.sdk.core.impl.base.view.popup;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup that tells its listener when it is shown and when it closes.
 */
public class AdPopupWindow extends PopupWindow {

    public interface WindowListener {
        void onWindowShown(AdPopupWindow window);
        void onWindowClosed(AdPopupWindow window);
    }

    private WindowListener windowListener;

    public AdPopupWindow(Activity activity) {
        super(activity);
        // PopupWindow holds one dismiss listener, so calling setOnDismissListener again would
        // replace this one and stop onWindowClosed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (windowListener != null) {
                    windowListener.onWindowClosed(AdPopupWindow.this);
                }
            }
        });
    }

    /** Whether a touch outside the popup, or the back key, closes it. */
    public void setOutsideDismiss(boolean dismiss) {
        setOutsideTouchable(dismiss);
        // Focus is what lets the back key reach the popup, so both flags follow the same switch.
        setFocusable(dismiss);
    }

    public void setOnWindowListener(WindowListener listener) {
        windowListener = listener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Other show methods, such as showAsDropDown, are not overridden and do not call
        // onWindowShown.
        if (windowListener != null) {
            windowListener.onWindowShown(this);
        }
    }

    public void cancel() {
        // Same as dismiss, so it also triggers onWindowClosed.
        dismiss();
    }
}
