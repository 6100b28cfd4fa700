/*
 * Wraps one private SharedPreferences file, opened with the SDK context, for string reads and
 * writes.
 */
package ad.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用持久参数管理
 */
public class PrefsStore {

    public SharedPreferences prefs;

    public PrefsStore(String prefFileName) {
        prefs = AdSdkConfig.getContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply updates memory at once and writes to disk in the background, so a later getString
        // already sees the value.
        editor.apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
