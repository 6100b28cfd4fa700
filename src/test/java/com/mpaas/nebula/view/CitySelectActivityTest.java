package com.mpaas.nebula.view;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
}
