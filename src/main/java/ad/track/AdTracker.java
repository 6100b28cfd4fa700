/*
 * Builds analytics ad actions with shared device and app parameters and sends them through a named
 * tracker of the analytics library. createAdAction starts an action keyed by the event name, under
 * a slot when one is given, then adds the common params, touch coordinates, the event and an
 * optional extra. sendAction hands the action to the tracker. The static track method builds a
 * throwaway tracker on the background pool, adds the ad id, the action and a duration, and sends
 * the result.
 */
package ad.track;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;

import ad.request.model.AdInfo;
import ad.util.AdSdkConfig;
import ad.util.ThreadPools;
import ad.util.app.AppInfo;
import ad.util.event.AdEventType;
import ad.util.network.NetworkUtils;

public class AdTracker {
    public String trackerId;
    public Analytics analytics;
    public Context context;
    public String slotId;

    public AdTracker(Context context, String trackerId) {
        // The stored context is the application context rather than the one passed in, while
        // Analytics.getInstance still receives the original argument.
        this.context = context.getApplicationContext();
        this.analytics = Analytics.getInstance(context);
        this.trackerId = trackerId;
    }

    public AdAction createAdAction(@Nullable String slotId, @NonNull AdEventType eventType, @Nullable TouchPosition touchPosition, String extra) {
        AdAction adAction;
        if (TextUtils.isEmpty(slotId)) {
            adAction = Actions.newAdAction(eventType.name());
        } else {
            adAction = Actions.newAdAction(slotId, eventType.name());
        }

        addCommonParams(adAction);

        // touch position of the interaction
        if (touchPosition != null) {
            adAction.addParam("downX", touchPosition.downX);
            adAction.addParam("downY", touchPosition.downY);
            adAction.addParam("upX", touchPosition.upX);
            adAction.addParam("upY", touchPosition.upY);
            adAction.addParam("width", touchPosition.width);
            adAction.addParam("height", touchPosition.height);
        }

        adAction.addParam("e", eventType.name());
        if (!TextUtils.isEmpty(extra)) {
            adAction.addParam("ex", extra);
        }
        return adAction;
    }

    public void addCommonParams(Action action) {
        String packageName = context.getPackageName();
        // Keys are short: n is the network type, pn the package, avc and avn the app version code
        // and name, and ts the wall-clock millis at build time, which is on the worker thread for
        // background callers.
        action.addParam("n", NetworkUtils.getNetworkType(context))
                .addParam("pn", packageName)
                .addParam("avc", AppInfo.getVersionCode(context))
                .addParam("avn", AppInfo.getVersionName(context))
                .addParam("ts", System.currentTimeMillis());
    }

    /**
     * Sends an event of the given category (an AdEventType name, such as "LOAD") for an ad in the
     * background, with the action and the time since startTime.
     */
    public static void track(final String slotId, final AdInfo adInfo, final String category, final String action,
                             long startTime, final String extra) {
        // Duration is measured on the caller's thread before queuing, so time spent waiting in the
        // pool is not counted; a startTime of 1000 with now at 1450 gives 450.
        final long duration = System.currentTimeMillis() - startTime;
        ThreadPools.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdTracker tracker = new AdTracker(AdSdkConfig.getContext(), "mimosdk_adfeedback");
                // category must match an AdEventType constant name exactly, or valueOf throws
                // inside the background task.
                AdAction adAction = tracker.createAdAction(slotId, AdEventType.valueOf(category), null, extra);
                adAction.addParam("adId", adInfo.getAdId()).addParam("action", action).addParam("duration", duration);
                tracker.sendAction(adAction);
            }
        });
    }

    public void sendAction(AdAction action) {
        analytics.getTracker(trackerId).track("sdk.union.mimo", action);
    }
}
