package app.jsbridge;

import android.app.Activity;
import android.view.View;

/**
 * Full screen without status and navigation bars; a swipe shows them for a moment only.
 */
public class ImmersiveModeHelper {
    public static void applyImmersiveMode(Activity activity) {
        // The LAYOUT flags lay content out behind the bars so it does not jump when they appear.
        // IMMERSIVE_STICKY hides them again after a swipe.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
