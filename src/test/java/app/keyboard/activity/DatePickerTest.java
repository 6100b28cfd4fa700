/*
 * Tests DatePicker's wheel ranges in YEAR_MONTH_DAY and MONTH_DAY modes. KeyboardTest also uses
 * spin from this class to turn DateTimePicker wheels.
 */
package app.keyboard.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerTest {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    String[] got = new String[3];

    // Turns a wheel as a user's swipe does: the value, then the picker's change listener.
    public static void spin(DateTimePicker picker, NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        // NumberPicker.setValue does not notify its listener, so the picker is given the old and
        // new values by hand.
        picker.onValueChange(wheel, old, value);
    }

    @Test
    public void dayWheelFollowsRangeAndMonthInYearMonthDayAndMonthDayModes() {
        DatePicker picker = new DatePicker(activity, DateTimePicker.YEAR_MONTH_DAY);
        picker.setCallback((DatePicker.OnYearMonthDayPickListener) (y, m, d) -> got = new String[]{y, m, d});
        // A range starting on 2024-02-10 sets the lowest day to 10, and leap-year February ends on
        // 29.
        picker.setRangeStart(2024, 2, 10);
        picker.setRangeEnd(2025, 3, 5);
        picker.setSelectedItem(2024, 2);
        picker.show();
        assertEquals(10, picker.dayWheel.getMinValue());
        assertEquals(29, picker.dayWheel.getMaxValue());
        // In 2025 the months stop at the range end's month, 3. The kept month 2 has 28 days.
        spin(picker, picker.yearWheel, 2025);
        assertEquals(1, picker.monthWheel.getMinValue());
        assertEquals(3, picker.monthWheel.getMaxValue());
        assertEquals(28, picker.dayWheel.getMaxValue());
        // In March 2025 the days are capped at the range end's day, 5.
        spin(picker, picker.monthWheel, 3);
        assertEquals(5, picker.dayWheel.getMaxValue());
        picker.dayWheel.setValue(4);
        picker.okButton.performClick();
        // The callback gets unpadded strings.
        assertArrayEquals(new String[]{"2025", "3", "4"}, got);

        DatePicker monthDay = new DatePicker(activity, DateTimePicker.MONTH_DAY);
        monthDay.setCallback((DatePicker.OnMonthDayPickListener) (m, d) -> got = new String[]{m, d});
        // With no year, February 29 is allowed, and the year wheel is hidden.
        monthDay.setSelectedItem(2, 29);
        monthDay.show();
        assertEquals(View.GONE, monthDay.yearWheel.getVisibility());
        monthDay.okButton.performClick();
        assertArrayEquals(new String[]{"2", "29"}, got);
    }
}
