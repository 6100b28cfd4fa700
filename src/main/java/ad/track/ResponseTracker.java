/*
 * Tracks ad events for a response item of type T and attaches the item's click or view monitor
 * strings to the action. trackAsync and trackWithoutPosition queue the build and send on the
 * background pool, and the inherited slotId is read when the task runs, not when it is queued.
 */
package ad.track;

import android.content.Context;

import androidx.annotation.Nullable;

import com.xiaomi.analytics.AdAction;

import ad.request.model.AdInfo;
import ad.util.ThreadPools;
import ad.util.event.AdEventType;

import java.util.List;

public class ResponseTracker<T extends AdInfo> extends AdTracker {


    public ResponseTracker(Context context, String trackerId) {
        super(context, trackerId);
    }

    public void addMonitors(AdAction action, AdEventType eventType, @Nullable T data) {
        if (data == null) {
            return;
        }

        List<String> monitors = null;
        // Only CLICK and VIEW carry monitors; any other event type, or a null or empty list, adds
        // none.
        if (eventType == AdEventType.CLICK) {
            monitors = data.getClickMonitors();
        } else if (eventType == AdEventType.VIEW) {
            monitors = data.getViewMonitors();
        }

        if (monitors != null && monitors.size() > 0) {
            action.addAdMonitor(monitors);
        }
    }

    public void trackWithoutPosition(final AdEventType eventType, @Nullable final T data) {
        trackAsync(eventType, data, null);
    }

    /**
     * Building and sending run on the background pool; a null data sends the action without its extra
     * or monitors.
     */
    public void trackAsync(final AdEventType eventType, @Nullable final T data, @Nullable final TouchPosition position) {
        ThreadPools.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The extra comes from data only when data is present, and a null position means
                // no touch params are added.
                AdAction action = createAdAction(slotId, eventType, position, data == null ? null : data.getExtra());
                addMonitors(action, eventType, data);
                sendAction(action);
            }
        });
    }
}
