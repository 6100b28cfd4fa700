// Stand-in for the Xiaomi Analytics SDK's event factory (com.xiaomi.analytics.Actions).
package com.xiaomi.analytics;

public class Actions {

    public static AdAction newAdAction(String event) {
        return new AdAction(null, event);
    }

    public static AdAction newAdAction(String slotId, String event) {
        return new AdAction(slotId, event);
    }
}
