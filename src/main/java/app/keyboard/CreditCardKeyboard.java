/*
 * Shows a full-screen popup that collects a card's expiry month and its CVN2 code for an order,
 * then hands them to an OnConfirmListener. The constructor stores its arguments, inflates the
 * portrait or landscape layout and wires the shuffled digit keypad, then looks up the input views.
 * That order matters because every lookup reads rootView. Digit taps append to cvnEdit, the expiry
 * comes from a lazily built DatePicker that writes into the shared calendar, and confirm checks
 * both before dismissing and reporting. reset reuses the same popup for another card.
 */
package app.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.keyboard.activity.DatePicker;
import app.util.CollectionUtil;
import app.util.DisplayUtils;
import app.util.ResourceHelper;

import java.util.Calendar;
import java.util.Random;

public class CreditCardKeyboard extends PopupWindow implements View.OnClickListener {
	public Activity activity;
	public View rootView;
	public String orderId, cardNumber;
	/**
	 * Minimum digit count confirm demands for the CVN2; maxLength below is the upper cap enforced
	 * by the field's input filter.
	 */
	public int cvnLength; //cvn2长度
	public int maxLength;
	public int orientation; //布局方向
	
	public TextView validPeriodText;
	public EditText cvnEdit; //CVN2输入框
	
	public View cancelView, confirmView, cvnLayout, validPeriodBg;
	
	public DatePicker picker; //日期选择组件
	/**
	 * Created only in initDatePicker; confirm reads it only after an expiry was picked, and
	 * picking requires initDatePicker to have run.
	 */
	public Calendar calendar; //日历
	
	public OnConfirmListener listener;
	
	public CreditCardKeyboard(Activity activity, int cvnLength, int maxLength,
			String cardNumber, int orientation, String orderId) {
		super(activity);
		this.activity = activity;
		this.cvnLength = cvnLength;
		this.maxLength = maxLength;
		this.cardNumber = cardNumber;
		this.orientation = orientation;
		this.orderId = orderId;
		initWindow();
		initViews();
	}
	
	/**
	 * Appends the tapped button's label rather than a digit derived from its id, so the shuffled
	 * labels decide what is typed; it also clears any red error background on the CVN2 box. The
	 * LengthFilter set in initViews applies to setText too, so taps beyond maxLength are cut off.
	 */
	public View.OnClickListener digitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cvnLayout.setBackgroundResource(
					ResourceHelper.getDrawableId(activity, "payeco_plugin_editbg"));
			Button button = (Button) v;
			v.setPressed(true);
			//插入数字
			String oldText = cvnEdit.getText().toString();
			String newText = oldText + button.getText();
			cvnEdit.setText(newText);
			moveCursorToEnd(cvnEdit);
		}
	};
	
	public DatePicker.OnYearMonthPickListener dateListener = new DatePicker.OnYearMonthPickListener() {
		@Override
		public void onDatePicked(String yearText, String monthText) {
			int year = Integer.parseInt(yearText);
			int month = Integer.parseInt(monthText);
			calendar.set(Calendar.DAY_OF_MONTH, 1); // so that a shorter month does not roll over
			calendar.set(Calendar.YEAR, year);
			// Calendar months are zero-based, so a picked "03" is stored as 2 and shown back as 3
			// in the formatted text.
			calendar.set(Calendar.MONTH, month-1);
			String text = String.format(ResourceHelper.getString(activity,
					"payeco_tip_validperiodvalue"), calendar.get(Calendar.MONTH)+1, 
					calendar.get(Calendar.YEAR));
			validPeriodText.setText(text);
		}
	};
	
	@Override
	public void onClick(View v) {
		// View ids are resolved by resource name on every click, so the layout must define each of
		// these names; digit keys never reach here because they use digitListener.
		int id = v.getId();
		if (id == ResourceHelper.getViewId(activity, "payeco_digit_clear")) {
			deleteDigit();
		} else if (id == ResourceHelper.getViewId(activity, "payeco_ckb_vail")) {
			showValidPeriodPicker();
		} else if (id == ResourceHelper.getViewId(activity, "payeco_keyborad_cancel")) {
			//取消输入
			dismiss();
		} else if (id == ResourceHelper.getViewId(activity, "payeco_confirm_keyboard")) {
			confirm();
		}
	}
	
	//删除数字
	public final void deleteDigit() {
		String s = cvnEdit.getText().toString();
		// Text longer than one character loses its last character, e.g. "123" becomes "12"; one or
		// zero characters clear the field.
		if (s.length() > 1) {
			s = s.substring(0, s.length()-1);
			cvnEdit.setText(s);
		} else {
			cvnEdit.setText(null);
		}
		moveCursorToEnd(cvnEdit);
	}
	
	//弹出日期选择器
	public final void showValidPeriodPicker() {
		// The picker and the calendar are built on the first tap only and reused on later taps.
		if (picker == null) {
			initDatePicker();
		}
		this.validPeriodBg.setBackgroundResource(ResourceHelper.getDrawableId(activity, "payeco_plugin_editbg"));
		picker.show();
	}
	
	//确认
	public final void confirm() {
		// The expiry text stays empty until the picker's callback fills it, and reset clears it
		// again, so each card needs a fresh pick.
		if (CollectionUtil.isEmpty(validPeriodText.getText().toString())) {
			validPeriodBg.setBackgroundResource(ResourceHelper
					.getDrawableId(activity, "payeco_keyboard_red_bg"));
			Toast.makeText(activity, ResourceHelper.getString(activity, "payeco_tip_needvalidperiod"), 
					Toast.LENGTH_LONG).show();
			return;
		}
		// Surrounding spaces are dropped before the length check; a CVN shorter than cvnLength
		// turns the box red and keeps the popup open.
		String cvn = cvnEdit.getText().toString().trim();
		//检查CVN2长度
		if (cvn.length() < cvnLength) {
			cvnLayout.setBackgroundResource(ResourceHelper
					.getDrawableId(activity, "payeco_keyboard_red_bg"));
			Toast.makeText(activity, String.format(ResourceHelper.getString(activity,
					"payeco_tip_cvn2tip"), cvnLength), Toast.LENGTH_LONG).show();
			return;
		}
		// The popup closes before the listener runs, and without a listener the entry is simply
		// discarded.
		dismiss();
		if (listener != null) {
			// The month is zero-padded to two digits and the year cut to its last two: March 2031
			// becomes month "03" and year "31".
			String month = String.valueOf(calendar.get(Calendar.MONTH)+1);
			int m = Integer.valueOf(month);
			if (m < 10) {
				month = "0" + month;
			}
			String year = String.valueOf(calendar.get(Calendar.YEAR));
			year = year.substring(2);
			listener.onConfirm(orderId, cardNumber, year, month, cvn);
		}
	}
	
	//初始化视图
	public final void initViews() {
		this.cvnLayout = rootView.findViewById(
				ResourceHelper.getViewId(activity, "payeco_keyboard_editText"));
		this.validPeriodBg = rootView.findViewById(
				ResourceHelper.getViewId(activity, "payeco_ckb_vailbg"));
		this.cancelView = rootView.findViewById(
				ResourceHelper.getViewId(activity, "payeco_keyborad_cancel"));
		this.validPeriodText = rootView.findViewById(
				ResourceHelper.getViewId(activity, "payeco_ckb_vail"));
		this.cvnEdit = rootView.findViewById(
				ResourceHelper.getViewId(activity, "payeco_keyboard_password"));
		this.confirmView = rootView.findViewById(ResourceHelper.getViewId(activity, "payeco_confirm_keyboard"));
		
		// One 10sp size span covers the whole text of both hints, so the hints render smaller than
		// typed input.
		AbsoluteSizeSpan smallSize = new AbsoluteSizeSpan(DisplayUtils.spToPx(activity, 10f));
		//初始化日期选择器提示信息
		String string = ResourceHelper.getString(activity, "payeco_tip_validperiodhint");
		SpannableString span = new SpannableString(string);
		span.setSpan(smallSize, 0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		validPeriodText.setHint(span);
		
		//初始化CVN2输入框提示信息
		string = ResourceHelper.getString(activity, "payeco_tip_cvn2hint");
		span = new SpannableString(string);
		span.setSpan(smallSize, 0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		cvnEdit.setHint(span);
		
		//限制CVN2输入框最大长度
		InputFilter[] filters = new InputFilter[1];  
		// This replaces any filters the field had, and the cap holds for the keypad's setText
		// calls as well as for typing.
		filters[0] = new InputFilter.LengthFilter(maxLength);  
		cvnEdit.setFilters(filters); 
		
		cancelView.setOnClickListener(this);
		validPeriodText.setOnClickListener(this);
		confirmView.setOnClickListener(this);
	}
	
	//初始化日期选择器
	public final void initDatePicker() {
		picker = new DatePicker(activity, DatePicker.YEAR_MONTH);
		picker.setTitleText(ResourceHelper.getString(activity, "payeco_tip_setvalidperiod"));
		picker.setTextSize(20);
		picker.setTopLineColor(Color.rgb(51, 181, 229));
		picker.setLineColor(Color.rgb(51, 181, 229));
		picker.setTextColor(Color.rgb(51, 181, 229));
		picker.setOffset(2);
		picker.setGravity(Gravity.CENTER);
		// The picker takes 70% of the screen height; the selectable range runs from the current
		// year and month to the same month twenty years later, starting on the current month.
		double screenHeight = picker.getScreenHeight();
		picker.setHeight((int)(screenHeight*0.7));
		picker.setCallback(dateListener);
		calendar = Calendar.getInstance();
		picker.setRangeStart(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
		picker.setRangeEnd(calendar.get(Calendar.YEAR)+20, calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
		picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1);
	}
	
	//初始化数字按钮
	public final void initDigitButtons() {
		View digitButton = rootView.findViewById(ResourceHelper.getViewId(activity, "payeco_digit_clear"));
		digitButton.setOnClickListener(this);
		// The button with id payeco_digit_i shows digits[i], so the keypad arrangement changes
		// each time this runs, including on every reset.
		int[] digits = shuffleDigits();
		for (int i = 0; i <= 9; i++) {
			digitButton = rootView.findViewById(ResourceHelper.getViewId(activity, "payeco_digit_" + i));
			digitButton.setOnClickListener(digitListener);
			((Button) digitButton).setText(String.valueOf(digits[i]));
		}
	}
	
	//随机生成数字按钮布局
	public final int[] shuffleDigits() {
		// Partial Fisher-Yates shuffle: on step i a random slot among the first 10-i entries is
		// taken, then filled with the last still-unused entry. E.g. if step 0 picks slot 3,
		// digits[0] is 3 and slot 3 now holds 9, leaving 0,1,2,9,4,5,6,7,8 to draw from.
		// remainingKeys aliases KEYS, a fresh local array on each call.
		int[] digits = new int[10];
		final int[] KEYS = {0,1,2,3,4,5,6,7,8,9};
		int[] remainingKeys = KEYS;
		Random random = new Random();
	    for (int i = 0; i < KEYS.length; i++) {  
	        int randomPosition = random.nextInt(remainingKeys.length - i);
	        int key = remainingKeys[randomPosition];  
	        digits[i] = key;  
	        //Move the last item to the used position. 
	        remainingKeys[randomPosition] = remainingKeys[remainingKeys.length - 1 - i];
	    }
	    return digits;
	}
	
	public final void initWindow() {
		String layout = "payeco_plugin_credit_keyboard";
    	// Any orientation other than portrait, including an undefined one, uses the landscape
    	// layout.
    	if (orientation != Configuration.ORIENTATION_PORTRAIT) {
    		layout = "payeco_plugin_credit_keyboard_land";
    	}
    	// rootView must be set before initDigitButtons below and before the constructor's
    	// initViews call, as both look views up in it.
    	rootView = ResourceHelper.inflateLayout(activity, layout);
        this.setContentView(rootView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(false);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.update();
		this.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		//初始化数字键盘
        initDigitButtons(); 
	}
	
	public final void moveCursorToEnd(EditText text) {
		text.setSelection(text.getText().length());
	}
	
	/**
	 * Clears both inputs and reshuffles the keypad; new length limits apply only when maxLength is
	 * at least cvnLength, otherwise the previous limits stay. The calendar keeps its old value,
	 * but confirm still demands a fresh pick because the expiry text is cleared.
	 */
	public void reset(int cvnLength, int maxLength, String cardNumber, String orderId) {
		this.cvnEdit.setText(null);
		this.validPeriodText.setText(null);
		this.cardNumber = cardNumber;
		this.orderId = orderId;
		if (maxLength >= cvnLength) {
			this.cvnLength = cvnLength;
			this.maxLength = maxLength;
			//限制CVN2输入框最大长度
			InputFilter[] filters = new InputFilter[1];  
			filters[0] = new InputFilter.LengthFilter(maxLength);  
			cvnEdit.setFilters(filters);
		}
		initDigitButtons();
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 信用卡信息输入完成接口
	 */
	public interface OnConfirmListener {
		void onConfirm(String orderId, String cardNumber,
				String year, String month, String cvn);
	}
}
