/*
 * Robolectric tests for the payment keyboards and the LoadingDialog singleton, run in a bare
 * Activity. Views are looked up by resource name through ResourceHelper, so tap presses keys by id
 * string, while type finds shuffled digit keys by their labels. Each keyboard test first confirms
 * input that is too short and checks the toast and the red error background. It then completes the
 * input and checks the values the listener gets and that the popup has closed. got collects
 * listener arguments across the steps.
 */
package app.keyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static app.keyboard.activity.DatePickerTest.spin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.res.Configuration;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.keyboard.activity.DateTimePicker;
import app.util.ResourceHelper;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyboardTest {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds the arguments of the last listener call; the credit card listener replaces the whole
     * array instead.
     */
    String[] got = new String[5];

    View find(View root, String id) {
        return root.findViewById(ResourceHelper.getViewId(activity, id));
    }

    void tap(View root, String... ids) {
        for (String id : ids) {
            find(root, id).performClick();
        }
    }

    // Taps the shuffled digit keys by their labels.
    void type(View root, String digits) {
        // For each wanted digit, all ten keys are scanned and the one whose label starts with that
        // digit is clicked, so the shuffled key order does not matter. A character no key shows
        // clicks nothing.
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < 10; i++) {
                Button key = (Button) find(root, "payeco_digit_" + i);
                if (key.getText().charAt(0) == digit) {
                    key.performClick();
                }
            }
        }
    }

    boolean isRed(View view) {
        // A view counts as red when its background drawable was created from
        // payeco_keyboard_red_bg.
        return shadowOf(view.getBackground()).getCreatedFromResId()
                == ResourceHelper.getDrawableId(activity, "payeco_keyboard_red_bg");
    }

    @Test
    public void passwordKeyboardGroupsCardNumberAndTakesIdNumberWithX() {
        PasswordKeyboard kb = new PasswordKeyboard(activity, 6, 8, Configuration.ORIENTATION_PORTRAIT,
                "Card number", null, false, true, "req1");
        kb.setListener((requestId, pwd) -> { got[0] = requestId; got[1] = pwd; });
        kb.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        tap(kb.rootView, "payeco_digit_1_hx", "payeco_digit_2_hx", "payeco_digit_3_hx", "payeco_digit_4_hx",
                "payeco_digit_5_hx", "payeco_digit_ok_hx");
        // Digits are grouped in fours with a space, so five digits show as "1234 5".
        assertEquals("1234 5", kb.passwordEdit.getText().toString());
        assertEquals("Enter at least 6 characters", ShadowToast.getTextOfLatestToast());
        assertTrue(isRed(kb.passwordEdit));
        assertNull(got[1]);
        tap(kb.rootView, "keyboard_back");
        // Backspace removes the fifth digit and also the space before it.
        assertEquals("1234", kb.passwordEdit.getText().toString()); // no trailing separator
        // Starting from "1234", keys 5 to 8 fill the limit of 8 digits and the 9 is refused. The
        // listener gets the grouped text "1234 5678" with its space, and the X key stays disabled
        // on this keyboard.
        tap(kb.rootView, "payeco_digit_5_hx", "payeco_digit_6_hx", "payeco_digit_7_hx", "payeco_digit_8_hx",
                "payeco_digit_9_hx", "payeco_digit_ok_hx");
        assertFalse(isRed(kb.passwordEdit));
        assertFalse(kb.xButton.isEnabled());
        assertArrayEquals(new String[]{"req1", "1234 5678"}, new String[]{got[0], got[1]});
        assertFalse(kb.isShowing());

        // This keyboard accepts the X key, and "3X" is passed on as typed.
        PasswordKeyboard id = new PasswordKeyboard(activity, 0, 18, Configuration.ORIENTATION_LANDSCAPE,
                "ID number", null, true, false, "req2");
        id.setListener((requestId, pwd) -> { got[0] = requestId; got[1] = pwd; });
        tap(id.rootView, "payeco_digit_3_hx", "payeco_digit_x_hx", "payeco_digit_ok_hx");
        assertArrayEquals(new String[]{"req2", "3X"}, new String[]{got[0], got[1]});
    }

    @Test
    public void shuffledPasswordKeyboardTakesPin() {
        ShuffledPasswordKeyboard kb = new ShuffledPasswordKeyboard(activity, 6, 6, "order9", 1, "pay7");
        kb.setListener((payId, orderNo, pin) -> { got[0] = payId; got[1] = orderNo; got[2] = pin; });
        kb.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Typed digits are masked, and three digits fall short of the minimum of 6, so the popup
        // stays open.
        type(kb.keyboardView, "123");
        assertTrue(kb.passwordField.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(kb.keyboardView, "payeco_confirm_keyboard");
        assertEquals("The password needs at least 6 digits", ShadowToast.getTextOfLatestToast());
        assertTrue(isRed(kb.passwordField));
        assertTrue(kb.isShowing());
        // "4567" after "123" stops at "123456", because the maximum is 6 digits. Clear removes the
        // last digit, leaving "12345", and 9 makes "123459".
        type(kb.keyboardView, "4567");
        tap(kb.keyboardView, "payeco_digit_clear");
        type(kb.keyboardView, "9");
        tap(kb.keyboardView, "payeco_confirm_keyboard");
        assertArrayEquals(new String[]{"pay7", "order9", "123459"}, new String[]{got[0], got[1], got[2]});
        assertFalse(kb.isShowing());
        // The other keyboard variant, passed as 2 instead of 1, also builds its key view.
        assertNotNull(new ShuffledPasswordKeyboard(activity, 6, 6, "order9", 2, "pay7").keyboardView);
    }

    @Test
    public void creditCardKeyboardTakesExpiryFromWheelsAndCvn() {
        CreditCardKeyboard kb = new CreditCardKeyboard(activity, 3, 4, "6222020200112233",
                Configuration.ORIENTATION_PORTRAIT, "order1");
        kb.setOnConfirmListener((orderId, card, year, month, cvn) ->
                got = new String[]{orderId, card, year, month, cvn});
        kb.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Confirming before any expiry is chosen turns the expiry field red.
        tap(kb.rootView, "payeco_confirm_keyboard");
        assertEquals("Choose the card's expiry date", ShadowToast.getTextOfLatestToast());
        assertTrue(isRed(kb.validPeriodBg));

        // The expiry picker opens on the current year, offers 20 more years, starts the months at
        // the current month and hides the day wheel.
        tap(kb.rootView, "payeco_ckb_vail");
        DateTimePicker picker = kb.picker;
        assertSame(picker.dialog, ShadowDialog.getLatestDialog());
        assertTrue(picker.dialog.isShowing());
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        assertEquals(year, picker.yearWheel.getValue());
        assertEquals(year + 20, picker.yearWheel.getMaxValue());
        assertEquals(now.get(Calendar.MONTH) + 1, picker.monthWheel.getMinValue());
        assertEquals(View.GONE, picker.dayWheel.getVisibility());
        spin(picker, picker.yearWheel, year + 2);
        // Once a later year is chosen, every month from 1 becomes selectable.
        assertEquals(1, picker.monthWheel.getMinValue());
        spin(picker, picker.monthWheel, 2);
        // With the keyboard's calendar on January 31, choosing February must still give month 02
        // rather than rolling over into March.
        kb.calendar.set(2026, Calendar.JANUARY, 31); // a day that February lacks
        picker.okButton.performClick();
        assertFalse(picker.dialog.isShowing());
        // The field shows MM/yyyy, but the listener gets a zero-padded month and the last two
        // digits of the year.
        assertEquals("02/" + (year + 2), kb.validPeriodText.getText().toString());

        // Two digits fail the CVN length check and turn the CVN field red; the third digit makes
        // "123".
        type(kb.rootView, "12");
        tap(kb.rootView, "payeco_confirm_keyboard");
        assertEquals("The CVN2 has 3 digits", ShadowToast.getTextOfLatestToast());
        assertTrue(isRed(kb.cvnLayout));
        type(kb.rootView, "3");
        tap(kb.rootView, "payeco_confirm_keyboard");
        assertArrayEquals(new String[]{"order1", "6222020200112233",
                String.valueOf(year + 2).substring(2), "02", "123"}, got);
        assertFalse(kb.isShowing());
        assertNotNull(new CreditCardKeyboard(activity, 3, 4, "1", Configuration.ORIENTATION_LANDSCAPE, "o").cvnEdit);
    }

    @Test
    public void loadingDialogShowsOneWaitOrResultDialogAndDismissesById() {
        // A one-element array, so the click lambda can change the count.
        int[] clicks = {0};
        LoadingDialog loading = LoadingDialog.getInstance();
        loading.showWait(activity, 1, false, "Paying");
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("Paying", ((TextView) find(loading.v, "payeco_loading_text")).getText().toString());

        // Showing a result dismisses the wait dialog, so only one dialog is ever up.
        loading.showResult(activity, 2, true, "Paid", v -> clicks[0]++);
        Dialog result = ShadowDialog.getLatestDialog();
        assertFalse(wait.isShowing());
        assertTrue(result.isShowing());
        // The OK button is the third child of the dialog's view.
        Button ok = (Button) ((ViewGroup) loading.v).getChildAt(2);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertEquals(1, clicks[0]);
        // With an empty message no dialog appears, and dialog 2 stays current.
        loading.showResult(activity, 3, true, "", v -> clicks[0]++); // no message: nothing shown
        // dismissById closes only the dialog with that id, so 1 leaves dialog 2 up and 2 closes
        // it.
        loading.dismissById(1);
        assertTrue(result.isShowing());
        loading.dismissById(2);
        assertFalse(result.isShowing());
        LoadingDialog.release();
    }
}
