/*
 * Shows a full-screen keypad popup for entering a payment password, kept in the password field and
 * mirrored into passwordEdit. The constructor inflates the layout and wires the keypad first, then
 * finds the edit box and loads the hint and initial value, since initHint needs passwordEdit. In
 * grouped mode a space is inserted after every four characters and length checks ignore the
 * spaces. confirm enforces minLength, reports through OnPasswordListener and closes; reset
 * reconfigures the same popup for another entry.
 */
package app.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import app.util.CollectionUtil;
import app.util.DisplayUtils;
import app.util.ResourceHelper;

// 输入支付密码组件
public class PasswordKeyboard extends PopupWindow implements View.OnClickListener {

	public Context context;
	public int minLength, maxLength, orientation;
	public String hint, initialPassword;
	public String requestId; //当前要输入支付密码项的ID
	public boolean xEnabled; //是否允许输入[x]
	public boolean grouped; //是否需要分组显示（分组显示时形如：1234 1234）
	/**
	 * Set by showError so the next keypad tap restores the normal background.
	 */
	public boolean hasError;
	
	public OnPasswordListener listener;
	
	public View rootView; //键盘布局
	
	public EditText passwordEdit;
	public Button xButton;
	
	//当前输入密码的值
	public String password;
	
	public PasswordKeyboard(Context context, int minLength, int maxLength, 
			int orientation, String hint, String initialPassword, 
			boolean xEnabled, boolean grouped, String requestId) {
		super(context);
		this.context = context;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.orientation = orientation;
		this.hint = hint;
		this.initialPassword = initialPassword;
		this.xEnabled = xEnabled;
		this.grouped = grouped;
		this.requestId = requestId;
		initWindow();
		initViews();
	}
	
	//初始化宿主的视图
	public final void initViews() {
		this.passwordEdit = rootView.findViewById(
				ResourceHelper.getViewId(context, "payeco_keyboard_password_hx"));
		rootView.findViewById(ResourceHelper.getViewId(context, 
				"payeco_digit_ok_hx")).setOnClickListener(this);
		rootView.findViewById(ResourceHelper.getViewId(context, 
				"keyboard_invisable")).setOnClickListener(this);
		initHint();
	}
	
	//初始化提示信息
	public final void initHint() {
		final AbsoluteSizeSpan smallSize = new AbsoluteSizeSpan(DisplayUtils.spToPx(context, 10f));
		final SpannableString span = new SpannableString(hint);
		// hint must not be null, since its length sets the span's end.
		span.setSpan(smallSize, 0, hint.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		passwordEdit.setHint(span);
		passwordEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Each call restarts the value from initialPassword, or empty, so reset discards earlier
		// input.
		password = CollectionUtil.isEmpty(initialPassword) ? "" : initialPassword;
		passwordEdit.setText(password);
		moveCursorToEnd(passwordEdit);
	}
	
	//初始化数字按钮
	public final void initDigitButtons() {
		for (int i = 0; i < 10; i++) {
			// All ten digit keys and the x key share digitListener, which appends each button's
			// label; the x key is clickable only when xEnabled.
			View digitButton = rootView.findViewById(ResourceHelper.getViewId(context, "payeco_digit_" + i + "_hx"));
			digitButton.setOnClickListener(digitListener);
		}
		xButton = rootView.findViewById(
				ResourceHelper.getViewId(context, "payeco_digit_x_hx"));
		xButton.setOnClickListener(digitListener);
		xButton.setEnabled(xEnabled);
		View backButton = rootView.findViewById(
				ResourceHelper.getViewId(context, "keyboard_back"));
		backButton.setOnClickListener(this);
	}
	
	public View.OnClickListener digitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//如果错误，则将红色提示更改
			if (hasError && passwordEdit != null) {
				int resId = ResourceHelper.getDrawableId(
						context, "payeco_plugin_editbg");
				passwordEdit.setBackgroundResource(resId);
				hasError = false;
			}
			Button button = (Button) v;
			v.setPressed(true);
			String text = button.getText().toString();
			//将数字插入当前输入框
			if (grouped) {
				// The cap counts digits only: with maxLength 8, "1234 5678" strips to 8 characters
				// and further taps are ignored.
				if (password.replace(" ", "").length() >= maxLength) {
					//只能输入maxLength位
					return;
				}
			} else {
				if (password.length() >= maxLength) {
					return;
				}
			}
			// A space goes in when the next character would be the fifth, tenth and so on: "1234"
			// plus 5 becomes "1234 5".
			if (grouped && password.length() != 0 && 
					(password.length()+1) % 5 ==0) {
				password += " " + text;
			} else {
				password += text;
			}
			passwordEdit.setText(password);
			moveCursorToEnd(passwordEdit);
		}
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceHelper.getViewId(context, "keyboard_invisable")) {
			//取消输入
			dismiss();
		} else if (id == ResourceHelper.getViewId(context, "payeco_digit_ok_hx")) {
			confirm();
		} else if (id == ResourceHelper.getViewId(context, "keyboard_back")) {
			deleteDigit();
		} 
	}
	
	//删除数字
	public final void deleteDigit() {
		if (password.length() > 0) {
			//如果分组显示（即格式为：1234 1234）
			if(grouped && password.length() % 5 == 1 && password.length() > 1) {
				password = password.substring(0, password.length() - 2);
			} else {
				password = password.substring(0, password.length() - 1);
			}
			passwordEdit.setText(password);
			moveCursorToEnd(passwordEdit);
		}
	}
	
	//确认
	public final void confirm() {
		//密码长度不能小于最小长度
		if (minLength > 0) {
			if (grouped) {
				if (password.replace(" ", "").length() < minLength) {
					showError(String.format(ResourceHelper.getString(context,
							"payeco_tip_inputtooshort"), minLength));
					return;
				}
			} else {
				if (password.length() < minLength) {
					showError(String.format(ResourceHelper.getString(context,
							"payeco_tip_inputtooshort"), minLength));
					return;
				}
			}
		}
		if (listener != null) {
			// The listener gets the string as displayed, so in grouped mode it still contains the
			// spaces; it runs before the popup is dismissed.
			listener.onPasswordEntered(requestId, password);
		}
		dismiss();
	}
	
	//显示错误
	public final void showError(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		// The red background stays until the next digit or x tap.
		passwordEdit.setBackgroundResource(ResourceHelper.getDrawableId(context,
				"payeco_keyboard_red_bg"));
		hasError = true;
	}
	
	public final void initWindow() {
    	String layout = "payeco_plugin_hxkeyboard";
    	// Any orientation other than portrait uses the landscape layout.
    	if (orientation != Configuration.ORIENTATION_PORTRAIT) {
    		layout = "payeco_plugin_hxkeyboard_land";
    	}
        // rootView must exist before initDigitButtons below and before the constructor's
        // initViews.
        rootView = ResourceHelper.inflateLayout(context, layout);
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

	public void setListener(OnPasswordListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 支付密码输入完成接口
	 */
	public interface OnPasswordListener {
		void onPasswordEntered(String requestId, String pwd);
	}
	
	//重新初始化数字键盘数据
	public void reset(int minLength, int maxLength, String hint, 
			boolean xEnabled, boolean grouped, String initialPassword, String requestId) {
		// A minLength above maxLength rejects the whole call, leaving every setting and the
		// current input unchanged.
		if (minLength > maxLength) {
			return;
		}
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.hint = hint;
		this.initialPassword = initialPassword;
		this.xEnabled = xEnabled;
		this.grouped = grouped;
		this.requestId = requestId;
		initHint();
		// Re-running initDigitButtons applies the new xEnabled to the x key; the listeners it sets
		// are the same objects as before.
		initDigitButtons();
	}
}
