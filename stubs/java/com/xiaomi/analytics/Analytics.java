// Stand-in for the Xiaomi Analytics SDK (com.xiaomi.analytics), which the ad SDK's trackers send
// their events to: it keeps every event it is given and requests the event's ad monitor URLs.
package com.xiaomi.analytics;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    /** Every action tracked so far, in order. */
    public final List<Action> events = new CopyOnWriteArrayList<>();

    public static Analytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker getTracker(String trackerId) {
        return new Tracker(trackerId);
    }

    public class Tracker {
        private final String trackerId;

        Tracker(String trackerId) {
            this.trackerId = trackerId;
        }

        public void track(String configKey, Action action) {
            Log.i("analytics", trackerId + " " + configKey + " " + action);
            events.add(action);
            if (action instanceof AdAction) {
                for (String monitor : ((AdAction) action).monitors) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(monitor).openConnection();
                        Log.i("analytics", "monitor " + monitor + " " + connection.getResponseCode());
                        connection.disconnect();
                    } catch (Exception e) {
                        Log.w("analytics", "monitor " + monitor + " failed: " + e);
                    }
                }
            }
        }
    }
}
