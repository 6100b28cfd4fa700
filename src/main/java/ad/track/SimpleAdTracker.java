/*
 * Tracks plain events: trackSimpleAction builds an action from the event, the inherited slotId and
 * an optional extra, then sends it on the background pool with no touch data or monitors.
 */
package ad.track;

import android.content.Context;

import com.xiaomi.analytics.AdAction;

import ad.util.ThreadPools;
import ad.util.event.AdEventType;

public class SimpleAdTracker extends AdTracker {

    public SimpleAdTracker(Context context, String trackerId) {
        super(context, trackerId);
    }

    public void trackSimpleAction(final AdEventType eventType, final String extra) {
        ThreadPools.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdAction action = createAdAction(slotId, eventType, null, extra);
                sendAction(action);
            }
        });
    }
}
