/*
 * Robolectric tests for the place-picker screen. Setup grants both location permissions, feeds the
 * shadow LocationManager one GPS fix and builds the activity, then waits until its first page of
 * 10 places has loaded. Each test then drives the screen through its list, its map view or its
 * lifecycle, and checks the result intent or the search state. The await helper is the shared way
 * to wait: it advances the main looper's clock in 10 ms steps while also sleeping real time, so
 * that both posted work and background loading can finish.
 */
package com.alipay.mobile.h5plugin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alipay.mobile.antui.basic.AUTitleBar;
import com.alipay.mobile.base.commonbiz.fatbundle.api.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5ChooseLocationActivityTest {
    private H5ChooseLocationActivity activity;
    private Location fix;

    @Before
    public void locate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted on the shadow application before the activity is built, so
        // its setup runs with location access.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.915);
        fix.setLongitude(116.404);
        // The fix is stamped with the current time so that it is not older than the moment the
        // activity starts.
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        ActivityController<H5ChooseLocationActivity> controller = Robolectric.buildActivity(H5ChooseLocationActivity.class).setup();
        activity = controller.get();
        // The first page is expected to hold exactly 10 places; if that never happens, await fails
        // the setup after about 500 steps.
        await(() -> activity.poiSearchParam.poiItems.size() == 10);
    }

    @Test
    public void returnsThePickedPlace() throws Exception {
        // This selects the row at position 2 with id 2, the third row; the extras checked below
        // belong to that row's place.
        activity.listView.performItemClick(null, 2, 2);
        choose();
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(data.getBooleanExtra("success", false));
        assertEquals("B000003", data.getStringExtra("poiId"));
        assertEquals("城市书屋", data.getStringExtra("name"));
        assertEquals("东华路7号", data.getStringExtra("address"));
        // The latitude is compared within 1e-6, so 39.915028 passes for any value less than a
        // millionth of a degree away.
        assertEquals(39.915028, data.getDoubleExtra("latitude", 0), 1e-6);
    }

    @Test
    public void scrollingLoadsEveryPage() throws Exception {
        // At most three scroll rounds run, and the loop stops early once the list has no footer
        // view; reaching 23 places after a first page of 10 needs at least two more loads.
        for (int i = 0; i < 3 && activity.listView.getFooterViewsCount() > 0; i++) {
            activity.listView.setSelection(activity.poiSearchParam.poiItems.size() - 1);
            // The count is captured before waiting, so that the condition compares against this
            // round's starting size; the lambda also needs an effectively final value.
            int loaded = activity.poiSearchParam.poiItems.size();
            await(() -> activity.poiSearchParam.poiItems.size() > loaded || activity.listView.getFooterViewsCount() == 0);
        }
        assertEquals(23, activity.poiSearchParam.poiItems.size());
        assertEquals(0, activity.listView.getFooterViewsCount());
    }

    @Test
    public void draggingTheMapSearchesThere() throws Exception {
        View map = ((FrameLayout) activity.findViewById(R.id.map_container)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A 600-pixel drag to the left along y=100 (700, then 400, then 100, over 150 ms) is
        // expected to move the search centre east of the fix at 116.404, past 116.4095.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(activity.poiSearchParam.longitude > 116.4095);
        // The test waits until loading has ended or the footer is gone; the place under the new
        // centre is expected to give no results.
        await(() -> activity.listView.getFooterViewsCount() == 0 || !activity.poiSearchParam.isLoadingData);
        assertEquals(0, activity.poiSearchParam.poiItems.size());
        choose();
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("success"));
        // The default passed here is true, so a false result can only come from an extra that was
        // really set to false.
        assertEquals(false, shadowOf(activity).getResultIntent().getBooleanExtra("success", true));
    }

    @Test
    public void aClosedScreenTakesNoLaterFix() {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Every provider's cached location is cleared, so the new screen cannot take a fix during
        // setup and has to wait for a live one.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setLastKnownLocation(provider, null);
        }
        // The activity is destroyed right after setup, before any fix arrives.
        ActivityController<H5ChooseLocationActivity> closed = Robolectric.buildActivity(H5ChooseLocationActivity.class).setup().destroy();
        shadowOf(manager).simulateLocation(fix);
        // Idling runs whatever the simulated fix posted to the main looper.
        shadowOf(getMainLooper()).idle();
        // A null search task means the fix that came after destroy started no search.
        assertEquals(null, closed.get().currentSearchTask);
    }

    private void choose() {
        ((AUTitleBar) activity.findViewById(R.id.title_bar)).getRightButton().performClick();
    }

    /**
     * The loop runs at most 500 rounds of 10 ms looper time plus 10 ms real sleep, about 5 s; the
     * condition is checked once more, so a late success still passes and a lasting failure fails
     * the test.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
