// Stand-in for the Xiaomi Analytics SDK's ad event (com.xiaomi.analytics.AdAction): an event of a
// slot with the ad's monitor URLs.
package com.xiaomi.analytics;

import java.util.ArrayList;
import java.util.List;

public class AdAction extends Action {
    public final String slotId;
    public final String event;
    public final List<String> monitors = new ArrayList<>();

    AdAction(String slotId, String event) {
        this.slotId = slotId;
        this.event = event;
    }

    public AdAction addAdMonitor(List<String> urls) {
        monitors.addAll(urls);
        return this;
    }

    @Override
    public String toString() {
        return event + (slotId == null ? "" : " " + slotId) + " " + params + (monitors.isEmpty() ? "" : " " + monitors);
    }
}
