package com.mpaas.nebula.view;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CitySelectActivityTest {
    @Test
    public void touchingTheIndexShowsTheLetterDrawnThere() {
        CitySelectActivity activity = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        BladeView index = (BladeView) ((FrameLayout) activity.listView.getParent()).getChildAt(1);
        int s = Arrays.asList(index.letters).indexOf("S");
        int row = Math.min((index.getHeight() - 100) / index.letters.length, index.maxHeight);
        long t = SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row * s + row / 2f, 0));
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
        Intent intent = new Intent(app, CitySelectActivity.class).putExtra("showLocatedCity", true);
        CitySelectActivity activity = Robolectric.buildActivity(CitySelectActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        ((ViewGroup) activity.listView.getChildAt(1)).getChildAt(0).performClick();
        City city = (City) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals("上海", city.name);
        assertEquals("310000", city.adcode);
        assertEquals(31.3, city.latitude, 1e-9);
    }
}
