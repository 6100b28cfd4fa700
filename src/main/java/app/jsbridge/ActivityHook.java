package app.jsbridge;

import android.app.Activity;
import android.view.View;

/**
 * Hooks the activity's window so it stays immersive: when the system bars come back (a dialog,
 * the keyboard), they are hidden again.
 */
public class ActivityHook {
    public ActivityHook(final Activity activity) {
        // This replaces any listener already set on the decor view.
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Runs only when the fullscreen flag has been cleared; changes that keep it set
                // are ignored.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    ImmersiveModeHelper.applyImmersiveMode(activity);
                }
            }
        });
    }
}
