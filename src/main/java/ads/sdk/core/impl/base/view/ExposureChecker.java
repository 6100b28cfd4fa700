package ads.sdk.core.impl.base.view;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

/**
 * Posted on a handler: reports the view as exposed once at least half of it is on screen, and
 * otherwise checks again later.
 */
public class ExposureChecker implements Runnable {
    private static final long RECHECK_DELAY = 500;

    public interface ExposureCallback {
        void onExposed();
    }

    private final Handler handler;
    private final View view;
    private final ExposureCallback callback;

    public ExposureChecker(Handler handler, View view, ExposureCallback callback) {
        this.handler = handler;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void run() {
        Rect visible = new Rect();
        // Doubling the visible area avoids a division, and longs avoid int overflow. For example,
        // a 100x100 view needs at least 5000 visible pixels.
        if (view.isShown() && view.getGlobalVisibleRect(visible)
                && 2L * visible.width() * visible.height() >= (long) view.getWidth() * view.getHeight()) {
            callback.onExposed();
        } else {
            // It reposts itself with no limit until exposed. Calling handler.removeCallbacks(this)
            // stops it.
            handler.postDelayed(this, RECHECK_DELAY);
        }
    }
}
