package app.keyboard.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.util.DisplayUtils;

import java.util.Calendar;

/**
 * Date picker on the platform's NumberPicker wheels, in a dialog with a title bar (cancel, title,
 * OK). The mode picks the wheels: year-month-day, year-month or month-day. OK hands the picked
 * values on as numeric strings (e.g. "2031", "3") to the listener of that mode.
 */
public class DateTimePicker implements View.OnClickListener, NumberPicker.OnValueChangeListener {
    /**
     * Any other mode value shows the year and day wheels, and OK then calls no listener.
     */
    public static final int YEAR_MONTH_DAY = 0, YEAR_MONTH = 1, MONTH_DAY = 2;

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    public interface OnYearMonthTimePickListener {
        void onDateTimePicked(String year, String month, String hour, String minute);
    }

    public interface OnMonthDayTimePickListener {
        void onDateTimePicked(String month, String day, String hour, String minute);
    }

    public Activity activity;
    public int mode;
    public OnYearMonthDayTimePickListener yearMonthDayListener;
    public OnYearMonthTimePickListener yearMonthListener;
    public OnMonthDayTimePickListener monthDayListener;
    public String titleText;
    public int textSize = 16, textColor = Color.BLACK, topLineColor = Color.LTGRAY, lineColor = Color.LTGRAY;
    public int offset = 1, gravity = Gravity.BOTTOM, height = ViewGroup.LayoutParams.WRAP_CONTENT;
    // Range start and end as {year, month, day}; the selection holds the shown wheels' values in order.
    public int[] start = {1900, 1, 1}, end = {2100, 12, 31}, selection = {};
    public Dialog dialog;
    public NumberPicker yearWheel, monthWheel, dayWheel;
    public Button okButton;

    /**
     * timeMode would add hour and minute wheels; every caller passes -1 (none), so the hour and
     * minute handed to the listeners are null.
     */
    public DateTimePicker(Activity activity, int mode, int timeMode) {
        this.activity = activity;
        this.mode = mode;
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        yearMonthDayListener = listener;
    }

    public void setOnDateTimePickListener(OnYearMonthTimePickListener listener) {
        yearMonthListener = listener;
    }

    public void setOnDateTimePickListener(OnMonthDayTimePickListener listener) {
        monthDayListener = listener;
    }

    public void setDateRangeStart(int year, int month, int day) {
        start = new int[]{year, month, day};
    }

    public void setDateRangeEnd(int year, int month, int day) {
        end = new int[]{year, month, day};
    }

    // Selected values of the shown wheels, in order; values past the last wheel are left out.
    public void setSelectedItem(int... values) {
        selection = values;
    }

    public void setTitleText(String text) {
        titleText = text;
    }

    // In sp; the platform wheel takes a text size and colour from API 29 on.
    public void setTextSize(int size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    // Line under the title bar.
    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    // Line under the wheels.
    public void setLineColor(int color) {
        lineColor = color;
    }

    /**
     * Items shown on each side of the selection. The platform wheel shows one, so each further
     * item adds a line of room above and below the wheels.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getScreenHeight() {
        return DisplayUtils.getScreenSize(activity)[1];
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * build() runs only on the first show. Title, text size, colours and offset set after that are
     * ignored, but gravity and height are applied on every show.
     */
    public void show() {
        if (dialog == null) {
            build();
        }
        // Starts from the range start and overwrites it from the first shown wheel on. For
        // example, month-day mode with selection {3, 15} gives {start year, 3, 15}.
        int[] value = start.clone();
        int first = mode == MONTH_DAY ? 1 : 0;
        for (int i = 0; i < selection.length && first + i < 3; i++) {
            value[first + i] = selection[i];
        }
        // The year range is set before the value so the value is checked against the right limits.
        yearWheel.setMinValue(start[0]);
        yearWheel.setMaxValue(end[0]);
        yearWheel.setValue(value[0]);
        // setValue does not call the listener. The month and day ranges are narrowed by hand,
        // month before day, so each value meets the range of the year and month above it.
        onValueChange(yearWheel, value[0], value[0]);
        monthWheel.setValue(value[1]);
        onValueChange(monthWheel, value[1], value[1]);
        dayWheel.setValue(value[2]);
        dialog.show();
        // The window exists only once the dialog is shown, so layout and gravity come after
        // show().
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    // Narrows the month and day wheels to the range for the picked year and month.
    @Override
    public void onValueChange(NumberPicker wheel, int oldValue, int newValue) {
        int year = yearWheel.getValue();
        // In month-day mode both flags are true, so months stay within start[1]..end[1] whatever
        // the year holds.
        boolean fromStart = mode == MONTH_DAY || year == start[0];
        boolean toEnd = mode == MONTH_DAY || year == end[0];
        monthWheel.setMinValue(fromStart ? start[1] : 1);
        monthWheel.setMaxValue(toEnd ? end[1] : 12);
        int month = monthWheel.getValue();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // No year is picked in month-day mode, so February keeps its 29th.
        calendar.set(mode == MONTH_DAY ? 2000 : year, month - 1, 1);
        // For example, February of a non-leap year gives 28.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The start day limits only the start month of the start year. The end day is capped at
        // the month's length.
        dayWheel.setMinValue(fromStart && month == start[1] ? start[2] : 1);
        dayWheel.setMaxValue(toEnd && month == end[1] ? Math.min(end[2], days) : days);
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog; only OK reports values.
        dialog.dismiss();
        if (v != okButton) {
            return;
        }
        // Values have no padding: March is "3".
        String year = String.valueOf(yearWheel.getValue());
        String month = String.valueOf(monthWheel.getValue());
        String day = String.valueOf(dayWheel.getValue());
        // Only the listener of the current mode is called. If it is unset, OK does nothing.
        if (mode == YEAR_MONTH_DAY && yearMonthDayListener != null) {
            yearMonthDayListener.onDateTimePicked(year, month, day, null, null);
        } else if (mode == YEAR_MONTH && yearMonthListener != null) {
            yearMonthListener.onDateTimePicked(year, month, null, null);
        } else if (mode == MONTH_DAY && monthDayListener != null) {
            monthDayListener.onDateTimePicked(month, day, null, null);
        }
    }

    /**
     * The title text is read here, so setTitleText after the first show has no effect.
     */
    public final void build() {
        Button cancelButton = new Button(activity);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(this);
        okButton = new Button(activity);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(this);
        TextView title = new TextView(activity);
        title.setText(titleText);
        title.setGravity(Gravity.CENTER);
        LinearLayout bar = new LinearLayout(activity);
        bar.addView(cancelButton);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(okButton);

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        // With offset 3 and 16 sp at a scale of 2, room is 2 × 32 = 64 px above and below. Offset
        // 1 adds none.
        int room = (offset - 1) * DisplayUtils.spToPx(activity, textSize);
        wheels.setPadding(0, room, 0, room);
        // All three wheels always exist because show() and onValueChange use them. Unused ones are
        // GONE.
        yearWheel = addWheel(wheels, mode != MONTH_DAY);
        monthWheel = addWheel(wheels, true);
        dayWheel = addWheel(wheels, mode != YEAR_MONTH);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(bar);
        addLine(content, topLineColor);
        // Height 0 with weight 1 lets the wheels take whatever the set height leaves.
        content.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addLine(content, lineColor);
        dialog = new Dialog(activity);
        // The platform requires window features to be requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
    }

    public final NumberPicker addWheel(LinearLayout parent, boolean shown) {
        NumberPicker wheel = new NumberPicker(activity);
        // Values come from the wheel only, so its text field never calls up the soft keyboard.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setOnValueChangedListener(this);
        wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
        // Below API 29 the wheels keep the theme's text size and colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextSize(DisplayUtils.spToPx(activity, textSize));
            wheel.setTextColor(textColor);
        }
        parent.addView(wheel);
        return wheel;
    }

    public final void addLine(LinearLayout parent, int color) {
        View line = new View(activity);
        line.setBackgroundColor(color);
        // A 1 px line across the full width.
        parent.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }
}
