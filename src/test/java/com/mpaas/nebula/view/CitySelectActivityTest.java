/*
 * Checks the city picker activity and its list adapter. The letter index beside the list scrolls
 * it to the touched letter, and the located row names the city nearest a simulated fix. A
 * destroyed picker ignores fixes that arrive later. Adapter rows bind their own cities even when
 * the list recycles a row of another kind. The tests read the activity's listView and
 * locatedCityNamed, and the index's letters and maxHeight, directly.
 */
package com.mpaas.nebula.view;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mpaas.nebula.adapter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CitySelectActivityTest {
    @Test
    public void touchingTheIndexShowsTheLetterDrawnThere() {
        CitySelectActivity activity = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        // The index is the second child of the FrameLayout that holds the list.
        BladeView index = (BladeView) ((FrameLayout) activity.listView.getParent()).getChildAt(1);
        int s = Arrays.asList(index.letters).indexOf("S");
        // The touch must land in the slot the index gives "S". The slot height is taken as the
        // view height minus 100 split over the letters, capped at maxHeight: a 1000 px index with
        // 25 letters gives 900 / 25 = 36, or maxHeight if that is smaller.
        int row = Math.min((index.getHeight() - 100) / index.letters.length, index.maxHeight);
        long t = SystemClock.uptimeMillis();
        // The y coordinate is the middle of S's slot: with a row of 36 and S at index 17 it is 36
        // * 17 + 18 = 630.
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row * s + row / 2f, 0));
        // Idling lets the scroll happen, after which the first visible child is the "S" title row.
        shadowOf(getMainLooper()).idle();
        assertEquals("S", ((TextView) activity.listView.getChildAt(0)).getText().toString());
    }

    @Test
    public void theLocatedRowNamesTheNearestCity() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.3);
        fix.setLongitude(121.5);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The showLocatedCity extra makes the picker show the located row that the click below
        // picks.
        Intent intent = new Intent(app, CitySelectActivity.class).putExtra("showLocatedCity", true);
        CitySelectActivity activity = Robolectric.buildActivity(CitySelectActivity.class, intent).setup().get();
        // Idling lets the simulated fix reach the activity before the row is clicked.
        shadowOf(getMainLooper()).idle();
        ((ViewGroup) activity.listView.getChildAt(1)).getChildAt(0).performClick();
        // The picked City comes back in the result intent under "data".
        City city = (City) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals("上海", city.name);
        assertEquals("310000", city.adcode);
        // The latitude is the fix's own, not a value from the city table.
        assertEquals(31.3, city.latitude, 1e-9);
    }

    @Test
    public void aClosedPickerTakesNoLaterFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(app, CitySelectActivity.class).putExtra("showLocatedCity", true);
        // The activity is destroyed before any fix arrives, so the fix simulated afterwards must
        // not name a city on it.
        CitySelectActivity closed = Robolectric.buildActivity(CitySelectActivity.class, intent).setup().destroy().get();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.3);
        fix.setLongitude(121.5);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        assertFalse(closed.locatedCityNamed);
    }

    @Test
    public void rowsShowTheirOwnCities() {
        Application app = RuntimeEnvironment.getApplication();
        City located = new City("上海", "310000", null, null, null);
        List<City> hot = Arrays.asList(new City("北京", "110000", null, null, null), located);
        Map<String, List<City>> byInitial = new TreeMap<>();
        byInitial.put("B", Collections.singletonList(hot.get(0)));
        byInitial.put("S", Arrays.asList(located, new City("深圳", "440300", null, null, null)));
        // "X" has no cities: it gets no title row.
        CityDataAdapter adapter = new CityDataAdapter(app, located, hot, Arrays.asList("当前", "热门", "B", "X", "S"), byInitial);
        ListView list = new ListView(app);
        View row = adapter.getView(8, null, list);
        assertEquals("深圳", ((TextView) row.findViewById(R.id.city)).getText().toString());
        // The list hands the located row's grid to the hot row when it recycles it.
        ViewGroup hotRow = (ViewGroup) adapter.getView(3, adapter.getView(1, null, list), list);
        // The recycled grid is refilled with both hot cities and does not keep the single located
        // city it held.
        assertEquals(2, hotRow.getChildCount());
        assertEquals("北京", ((TextView) hotRow.getChildAt(0)).getText().toString());
    }
}
