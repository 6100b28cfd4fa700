/*
 * Shows a full-screen popup keypad whose ten digit buttons are labelled from a fresh random
 * permutation of 0–9, so a digit's on-screen position changes each time the labels are filled.
 * Construction inflates the layout chosen by keyboardStyle, labels and wires the digit buttons,
 * then binds the password field and confirm button. Digit, clear, cancel and confirm clicks all
 * edit or read that one field. On confirm, input shorter than minLength is refused with a red
 * field and a toast; otherwise the popup closes and the listener, if set, receives payId, orderNo
 * and the typed text.
 */
package app.keyboard;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import app.util.ResourceHelper;

import java.util.Random;

public class ShuffledPasswordKeyboard extends PopupWindow implements View.OnClickListener {
    public Context context;
    public EditText passwordField;
    public String orderNo;
    public View keyboardView;
    public int keyboardStyle;  //1-竖屏布局, 其他-横屏布局
    public PasswordListener listener;
    /**
     * maxLength caps typing through a LengthFilter on the field, while minLength is checked only
     * when the user confirms.
     */
    public int maxLength = 0;
    public int minLength = 0;
    public String payId;

    public ShuffledPasswordKeyboard(Context context, int minLength, int maxLength, String orderNo, int keyStyle, String payId) {
        super(context);
        this.context = context;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.orderNo = orderNo;
        this.keyboardStyle = keyStyle;
        this.payId = payId;

        // setupWindow must run first because it assigns keyboardView, which initViews searches for
        // the password field and confirm button.
        setupWindow();
        initViews();
    }

    public final void setupWindow() {
        String layoutName = keyboardStyle == 1 ? "payeco_plugin_keyboard" : "payeco_plugin_keyboard_land";
        keyboardView = ResourceHelper.inflateLayout(context, layoutName);

        setContentView(keyboardView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        setBackgroundDrawable(new BitmapDrawable());
        update();
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Randomize digits for keyboard buttons
        fillDigitButtons();
    }

    public final void initViews() {
        passwordField = keyboardView.findViewById(ResourceHelper.getViewId(context, "payeco_keyboard_password"));
        passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        View confirmButton = keyboardView.findViewById(ResourceHelper.getViewId(context, "payeco_confirm_keyboard"));
        confirmButton.setOnClickListener(this);
    }

    public final void fillDigitButtons() {
        // The permutation length must match the ten buttons read below, since index i labels
        // button i.
        int[] shuffledDigits = generateShuffledDigits(10);

        for (int i = 0; i < 10; i++) {
            // Each button's label is the digit at its index in the permutation, so button 0 may
            // read 7.
            Button digitButton = keyboardView.findViewById(ResourceHelper.getViewId(context, "payeco_digit_" + i));
            digitButton.setText(String.valueOf(shuffledDigits[i]));
            digitButton.setOnClickListener(digitClickListener);
        }

        // Set click listeners for clear and cancel buttons
        keyboardView.findViewById(ResourceHelper.getViewId(context, "payeco_digit_clear")).setOnClickListener(this);
        keyboardView.findViewById(ResourceHelper.getViewId(context, "payeco_keyborad_cancel")).setOnClickListener(this);
    }

    /**
     * Draws without replacement: each pass picks one of the count - i unused values, then moves
     * the last unused value into that slot. With count 3, picks 1, 0, 0 turn remaining [0,1,2]
     * into [0,2,2] and then [2,2,2], giving result [1,0,2].
     */
    public final int[] generateShuffledDigits(int count) {
        int[] result = new int[count];
        int[] remaining = new int[count];
        for (int i = 0; i < count; i++) remaining[i] = i;

        Random rand = new Random();
        for (int i = 0; i < count; i++) {
            int index = rand.nextInt(count - i);
            result[i] = remaining[index];
            remaining[index] = remaining[count - 1 - i];
        }
        return result;
    }

    public View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears any red error background left by a short-input rejection once the user types
            // again.
            passwordField.setBackgroundResource(ResourceHelper.getDrawableId(context, "payeco_plugin_editbg"));

            Button clickedButton = (Button) v;
            clickedButton.setPressed(true);
            String currentText = passwordField.getText().toString();
            // Once the field holds maxLength characters, the length filter drops the appended
            // digit, so extra presses have no effect.
            String newText = currentText + clickedButton.getText().toString();
            passwordField.setText(newText);
            // setText does not leave the cursor after the new text, so it is moved to the end
            // explicitly.
            moveCursorToEnd(passwordField);
        }
    };

    public final void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by resource name on each click and compared, since they are not
        // compile-time constants here.
        int id = v.getId();
        if (id == ResourceHelper.getViewId(context, "payeco_confirm_keyboard")) {
            confirmPassword();
        } else if (id == ResourceHelper.getViewId(context, "payeco_digit_clear")) {
            deleteDigit();
        } else if (id == ResourceHelper.getViewId(context, "payeco_keyborad_cancel")) {
            dismiss();
        }
    }

    public final void confirmPassword() {
        String password = passwordField.getText().toString();
        if (password.length() < minLength) {
            passwordField.setBackgroundResource(ResourceHelper.getDrawableId(context, "payeco_keyboard_red_bg"));

            String tooShortMessage = ResourceHelper.getString(context, "payeco_tip_pwdtooshort");
            // The tip string is expected to hold a format placeholder that receives minLength.
            String errorMessage = String.format(tooShortMessage, minLength);
            Toast.makeText(context, errorMessage , Toast.LENGTH_LONG).show();
            return;
        }
        // The popup closes before the listener runs, so the callback sees it already dismissed.
        dismiss();

        if (listener != null) {
            listener.onPasswordEntered(payId, orderNo, password);
        }
    }

    public final void deleteDigit() {
        String currentText = passwordField.getText().toString();
        // Anything of one character or none is cleared outright, so pressing delete on an empty
        // field is harmless.
        if (currentText.length() > 1) {
            passwordField.setText(currentText.substring(0, currentText.length() - 1));
        } else {
            passwordField.setText(null);
        }
        moveCursorToEnd(passwordField);
    }

    public interface PasswordListener {
        void onPasswordEntered(String payId, String orderNo, String password);
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }


    /**
     * Ids always update, but new bounds apply only when maxLength >= minLength; otherwise the old
     * limits and filter stay. The field is emptied and the digits reshuffled for the next use.
     */
    public void reconfigure(int minLength, int maxLength, String orderNo, String payId) {
        passwordField.setText(null);
        this.orderNo = orderNo;
        this.payId = payId;
        if(maxLength >= minLength){
            this.minLength = minLength;
            this.maxLength = maxLength;
            passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
        }
        fillDigitButtons();
    }
}
