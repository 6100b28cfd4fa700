/*
 * Drives the getCities bridge call end to end on a launched game. A simulated GPS fix feeds the
 * city picker, and the page confirms the located city with setLocatedCity. Tapping the located row
 * then sends the picked city, with the fix's coordinates, back to the page as a bridge callback.
 * answer() reads the newest callback script from PageScripts.sent, so each assertion sees the
 * reply to the call just made. A second getCities call checks that backing out of the picker
 * answers with an error instead of a city.
 */
package com.mpaas.nebula.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mpaas.nebula.view.CitySelectActivity;
import com.prilarel.minigame.GameHost;
import com.prilarel.minigame.MainActivity;
import com.prilarel.minigame.PageScripts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.jsbridge.GameBridgeTest;

public class MPChooseCityPluginTest extends GameHost {
    /** The last answer to a bridge call that the page got. */
    static JSONObject answer() {
        // Scripts are scanned newest first, so the latest callback wins. The JSON is the text
        // after the first ", " that follows the prefix, minus the last character, so a script
        // ending in `, {"error":13})` parses as `{"error":13}`.
        String prefix = "AlipayJSBridge.callback(";
        for (int i = PageScripts.sent.size() - 1; i >= 0; i--) {
            String script = PageScripts.sent.get(i);
            if (script.contains(prefix)) {
                return JSON.parseObject(script.substring(script.indexOf(", ", script.indexOf(prefix)) + 2, script.length() - 1));
            }
        }
        // Null when the page has had no callback yet.
        return null;
    }

    @Test
    public void getCitiesAnswersWithThePickedCity() {
        MainActivity game = launch();
        // Permissions are granted and the fix is simulated before getCities, so the picker has a
        // location to resolve when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.93);
        fix.setLongitude(116.42);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);

        call("getCities", "{\"currentCity\":\"\",\"setLocatedCity\":true}");
        Intent started = shadowOf(game).getNextStartedActivity();
        // Other activities may have been started before the picker, so started intents are skipped
        // until the picker's one comes up.
        while (!CitySelectActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(game).getNextStartedActivity();
        }
        // The picker is built from the captured intent so it gets the extras getCities put there.
        // Idling then lets it report locatedComplete to the page, and that payload carries the id
        // that setLocatedCity must repeat.
        CitySelectActivity picker = Robolectric.buildActivity(CitySelectActivity.class, started).setup().get();
        idle();
        String id = JSON.parseObject(GameBridgeTest.answer("locatedComplete")).getString("locatedCityId");

        // An id that differs from the reported one is refused with error 13.
        call("setLocatedCity", "{\"locatedCityId\":\"other\",\"locatedCityName\":\"东城区\"}");
        assertEquals(13, answer().getIntValue("error"));
        // With the reported id the call succeeds, and the answer echoes only the name.
        call("setLocatedCity", "{\"locatedCityId\":\"" + id + "\",\"locatedCityName\":\"东城区\",\"locatedCityAdCode\":\"110101\"}");
        assertEquals("{\"locatedCityName\":\"东城区\"}", answer().toJSONString());

        idle();
        ((ViewGroup) picker.listView.getChildAt(1)).getChildAt(0).performClick();
        // Robolectric does not route the picker's result back to the game by itself, so the result
        // code and intent are handed over as the system would.
        shadowOf(game).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        JSONObject city = answer();
        // The picked city carries the name and ad code given to setLocatedCity and the coordinates
        // of the simulated fix.
        assertEquals("东城区", city.getString("city"));
        assertEquals("110101", city.getString("adCode"));
        assertEquals(39.93, city.getDoubleValue("latitude"), 1e-9);
        assertEquals(116.42, city.getDoubleValue("longitude"), 1e-9);

        // Backing out of the picker answers with an error
        call("getCities", "{}");
        started = shadowOf(game).getNextStartedActivity();
        picker = Robolectric.buildActivity(CitySelectActivity.class, started).setup().get();
        picker.onBackPressed();
        shadowOf(game).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // A picker closed with back yields error 3 and no city.
        assertEquals(3, answer().getIntValue("error"));
    }
}
