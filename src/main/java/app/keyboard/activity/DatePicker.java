package app.keyboard.activity;

import android.app.Activity;

/**
 * Date-only front for DateTimePicker. Its listeners drop the hour and minute that DateTimePicker
 * passes on.
 */
public class DatePicker extends DateTimePicker {
    /**
     * Marker type; setCallback dispatches on which sub-interface a listener implements.
     */
    public interface OnDatePickListener {
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnYearMonthPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month);
    }

    public interface OnMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String month, String day);
    }

    /**
     * The mode is one of DateTimePicker.YEAR_MONTH_DAY, YEAR_MONTH or MONTH_DAY. OK only reaches a
     * listener whose type matches the mode.
     */
    public DatePicker(Activity activity, int mode) {
        // The third argument is fixed at -1 for every instance of this picker.
        super(activity, mode, -1);
    }

    /**
     * A null listener is ignored. Only the first matching type is wired, in the order
     * OnYearMonthDayPickListener, OnYearMonthPickListener, OnMonthDayPickListener, so a listener
     * implementing several gets only one registration; one implementing none registers nothing.
     */
    public void setCallback(final OnDatePickListener listener) {
        if (listener == null) {
            return;
        } else {
            if (listener instanceof OnYearMonthDayPickListener) {
                // The hour and minute are always null here, so dropping them loses nothing.
                super.setOnDateTimePickListener(new OnYearMonthDayTimePickListener() {
                    @Override
                    public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                        ((OnYearMonthDayPickListener) listener).onDatePicked(year, month, day);
                    }
                });
            } else if (listener instanceof OnYearMonthPickListener) {
                super.setOnDateTimePickListener(new OnYearMonthTimePickListener() {
                    @Override
                    public void onDateTimePicked(String year, String month, String hour, String minute) {
                        ((OnYearMonthPickListener) listener).onDatePicked(year, month);
                    }
                });
            } else if (listener instanceof OnMonthDayPickListener) {
                super.setOnDateTimePickListener(new OnMonthDayTimePickListener() {
                    @Override
                    public void onDateTimePicked(String month, String day, String hour, String minute) {
                        ((OnMonthDayPickListener) listener).onDatePicked(month, day);
                    }
                });
            }
        }
    }

    /**
     * Months are 1-based. The range only takes effect at the next show().
     */
    public void setRangeStart(int year, int month, int day) {
        super.setDateRangeStart(year, month, day);
    }

    public void setRangeEnd(int year, int month, int day) {
        super.setDateRangeEnd(year, month, day);
    }

    /**
     * In month-day mode these are month and day; in the other modes, year and month.
     */
    public void setSelectedItem(int yearOrMonth, int monthOrDay) {
        // Passes the two given values and fixes the last two values at 0.
        super.setSelectedItem(yearOrMonth, monthOrDay, 0, 0);
    }
}
