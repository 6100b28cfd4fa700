// Stand-in for the MediaTek PPS (performance boost) SDK, a service of MediaTek devices: hands out a
// token per boost request and holds it until it is released, its timeout passes or the SDK is recycled.
package com.mediatek.pps;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PPS {
    private static final String TAG = "PPS";
    private static boolean initialized;
    private static int lastToken;
    /** token to the time its boost ends */
    private static final Map<String, Long> held = new HashMap<>();

    /** A boost request: the resource, its level and timeout in ms. */
    public abstract static class Resource {
        final String kind;
        final int level;
        final int timeout;

        Resource(String kind, int level, int timeout) {
            this.kind = kind;
            this.level = level;
            this.timeout = timeout;
        }
    }

    /** Builds a Resource: the level setter is named after the resource. */
    @SuppressWarnings("unchecked")
    abstract static class Builder<B extends Builder<B>> {
        int level;
        int timeout;

        B level(int level) {
            this.level = level;
            return (B) this;
        }

        public B setTimeout(int timeout) {
            this.timeout = timeout;
            return (B) this;
        }
    }

    public static synchronized int init(Context context, boolean silent) {
        initialized = true;
        Log.d(TAG, "init, silent=" + silent);
        return 0;
    }

    public static synchronized void recycle() {
        initialized = false;
        held.clear();
        Log.d(TAG, "recycle");
    }

    /** A token for the boost, or null before init. */
    public static synchronized String requireResource(Resource resource) {
        if (!initialized) {
            return null;
        }
        long now = SystemClock.elapsedRealtime();
        for (Iterator<Long> ends = held.values().iterator(); ends.hasNext(); ) {
            if (ends.next() <= now) ends.remove();
        }
        String token = resource.kind + "-" + (++lastToken);
        held.put(token, now + resource.timeout);
        Log.d(TAG, "boost " + token + " level " + resource.level + " for " + resource.timeout + " ms, held: " + held.keySet());
        return token;
    }

    public static synchronized void releaseResource(String token) {
        held.remove(token);
        Log.d(TAG, "release " + token + ", held: " + held.keySet());
    }
}
