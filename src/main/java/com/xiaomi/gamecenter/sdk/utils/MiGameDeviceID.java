package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The game SDK's own id of this device: made once, then kept in the app's preferences. */
public class MiGameDeviceID {
    /**
     * Synchronized so two concurrent first calls cannot each make and store a different id.
     */
    public static synchronized String getGameDeviceID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("mi_game_device", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, but the value can be read from these preferences at
            // once. Clearing app data yields a new id.
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }
}
