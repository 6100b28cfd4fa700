package app.jsbridge.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

import io.sentry.Sentry;
import io.sentry.event.BreadcrumbBuilder;

public class DeviceIdUtil {
    /**
     * The game's entry page, under the host whose files UcWebHelper serves from the bundled
     * assets (cache/web/index.html).
     */
    public static String getEntryUrl(Context context) {
        // The same fixed URL every time, whatever the context.
        return "https://cdn.example/game/xiaomi/index.html";
    }

    /**
     * The device's Android id, or else an id made once and kept, so it stays the same.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null) {
            return id;
        }
        // The fallback id lives in the "device" preferences, so clearing app data produces a new
        // one.
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, but the new id is returned right away.
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    /**
     * Records an app event (launch, page load) in the error reports' trail.
     */
    public static void trackEvent(Context context, String event) {
        // This only adds a breadcrumb. It is sent along with the next event Sentry reports.
        Sentry.getContext().recordBreadcrumb(new BreadcrumbBuilder().setCategory("event").setMessage(event).build());
    }
}
