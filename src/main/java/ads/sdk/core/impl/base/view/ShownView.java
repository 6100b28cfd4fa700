/*
 * When added to a container, it passes changes in its own window visibility to a single listener;
 * with no listener set, the changes are ignored.
 */
package ads.sdk.core.impl.base.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * An empty marker child that tells when its container's window is shown or hidden.
 */
public class ShownView extends View {

    public interface OnShownListener {
        void onShown();
        void onHidden();
    }

    private OnShownListener listener;

    public ShownView(ViewGroup container) {
        // Only takes the container's context; it does not add itself to the container.
        super(container.getContext());
    }

    public void setOnShownListener(OnShownListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (listener != null) {
            // Only VISIBLE counts as shown; both INVISIBLE and GONE call onHidden.
            if (visibility == VISIBLE) {
                listener.onShown();
            } else {
                listener.onHidden();
            }
        }
    }
}
