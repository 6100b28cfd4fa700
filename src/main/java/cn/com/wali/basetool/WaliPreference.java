package cn.com.wali.basetool;

import android.content.Context;
import android.content.SharedPreferences;

/** The game SDK's preferences (e.g. "difftime", the local clock less the server's, in ms). */
public class WaliPreference {
    private static final WaliPreference INSTANCE = new WaliPreference();
    private SharedPreferences preferences;

    /** Called by HyDJ.init; before it every value reads as null. */
    public static void init(Context context) {
        // The application context keeps this static from holding an Activity. Calling init again
        // replaces the preferences.
        INSTANCE.preferences = context.getApplicationContext().getSharedPreferences("wali_preference", Context.MODE_PRIVATE);
    }

    public static WaliPreference getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        // A missing key also gives null.
        return preferences != null ? preferences.getString(key, null) : null;
    }
}
