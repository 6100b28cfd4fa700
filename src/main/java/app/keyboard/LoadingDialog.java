/*
 * Keeps one shared dialog slot for a wait message or a one-button result message. Each show call
 * first dismisses whatever dialog is current, builds a new Dialog and content view, tags the view
 * with the caller's id and shows it at a fraction of the screen width; dialog and v refer to the
 * latest one. dismissById lets a caller close the dialog only if it is still the one that caller
 * opened. release drops the shared instance without dismissing its dialog.
 */
package app.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CollectionUtil;
import app.util.DeviceUtils;
import app.util.DisplayUtils;
import app.util.ResourceHelper;

public class LoadingDialog {
	public Dialog dialog;
	public View v;
	
	public static LoadingDialog instance;
	
	public static LoadingDialog getInstance() {
		if (instance == null) {
			synchronized (LoadingDialog.class) {
				if (instance == null) {
					instance = new LoadingDialog();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Only clears the static reference; an open dialog is not dismissed, so call dismiss first if
	 * it should close.
	 */
	public static void release() {
		if (instance != null) {
			instance = null;
		}
	}
	
	/**
	 * The id tags the content view, so dismissById can close only this particular dialog. Width is
	 * 70% of screen width, and the height is wrap content.
	 */
	public void showWait(Context context, int id, boolean cancelable, String message) {
		// Dismissing first means a new wait dialog replaces the previous one; the id set below is
		// what dismissById compares. Touching outside closes it only when cancelable is true.
		dismiss();
		showWaitDialog(context, message);
		v.setId(id);
		dialog.setCanceledOnTouchOutside(cancelable);
		showSized(context, (int) (DisplayUtils.getScreenSize(context)[0]*0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public void showResult(Context context, int id, boolean cancelable, 
			String message, View.OnClickListener listener) {
		// An empty message or a missing listener returns at once, leaving any current dialog open.
		if (CollectionUtil.isEmpty(message) || listener == null) {
			return;
		}
		dismiss();
		showResultDialog(context, message, listener);
		v.setId(id);
		// Unlike showWait, this sets setCancelable, which governs the back key, and the width is
		// 80% of the screen rather than 70%.
		dialog.setCancelable(cancelable);
		showSized(context, (int) (DisplayUtils.getScreenSize(context)[0]*0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public final void showWaitDialog(Context context, String message) {
		// Uses the full-height dialog style from resources, while showResultDialog uses the
		// default theme.
		dialog = new Dialog(context, ResourceHelper.getStyleId(context, "payeco_fullHeightDialog"));
		v = buildWaitView(context, message);
    	if (v == null) {
    		return;
    	}
    	// The no-title feature is requested before setContentView, as Android requires.
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
	}
	
	public final void showResultDialog(Context context, String message, 
			View.OnClickListener listener) {
		dialog = new Dialog(context);
		v = buildResultView(context, message, listener);
    	if (v == null) {
    		return;
    	}
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
	}
	
	public final View buildWaitView(Context context, String message) {
		View view = ResourceHelper.inflateLayout(context, "payeco_plugin_wait_dialog");
		TextView mesgTView = (TextView) view
				.findViewById(ResourceHelper.getViewId(context, "payeco_loading_text"));
		mesgTView.setText(message);
		return view;
	}
	
	public final View buildResultView(Context context, String message, 
			View.OnClickListener listener) {
		
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(
				ResourceHelper.getDrawableId(context, "payeco_plugin_editbg"));
		
		TextView mesgTView = new TextView(context);
		mesgTView.setTextColor(Color.DKGRAY);
		mesgTView.setText(message);
		mesgTView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mesgTView.setLineSpacing(0f, 1.5f);
		mesgTView.setPadding(
				DisplayUtils.dpToPx(context, 10f), DisplayUtils.dpToPx(context, 15f), 
				DisplayUtils.dpToPx(context, 10f), DisplayUtils.dpToPx(context, 15f));
		mesgTView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		View dividerView = new View(context);
		dividerView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 1));
		dividerView.setBackgroundColor(Color.GRAY);
		
		// The button only runs the caller's listener; the dialog stays open unless that listener
		// dismisses it.
		Button submitButton = new Button(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(DisplayUtils.dpToPx(context, 25f), 
				DisplayUtils.dpToPx(context, 10f), 
				DisplayUtils.dpToPx(context, 25f), 
				DisplayUtils.dpToPx(context, 10f));
		submitButton.setLayoutParams(params);
		submitButton.setBackgroundDrawable(buildButtonBackground(context));
		submitButton.setTextColor(Color.WHITE);
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		submitButton.setText(ResourceHelper.getString(context, "payeco_tip_ensure"));
		submitButton.setOnClickListener(listener);
		
		layout.addView(mesgTView);
		layout.addView(dividerView);
		layout.addView(submitButton);
		
		return layout;
	}
	
	/**
	 * Not-pressed and pressed states get the same 25dp rounded shape in two colours; the negated
	 * state_pressed entry matches whenever the button is not pressed.
	 */
	public final Drawable buildButtonBackground(Context context) {
		StateListDrawable drawable = new StateListDrawable();
		GradientDrawable normalDrawable = new GradientDrawable();
		normalDrawable.setColor(Color.argb(225, 31, 193, 216));
		normalDrawable.setCornerRadius(DisplayUtils.dpToPx(context, 25f));
		GradientDrawable pressedDrawable = new GradientDrawable();
		pressedDrawable.setColor(Color.argb(225, 0, 47, 83));
		pressedDrawable.setCornerRadius(DisplayUtils.dpToPx(context, 25f));
		drawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
		drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
		return drawable;
	}
	
	public void dismissById(int id) {
		// v is replaced on every show call, so a stale id from an earlier dialog does not close a
		// newer one.
		if (v != null && v.getId() == id) {
			dismiss();
		}
	}
	
	public void dismiss() {
		// cancel also dismisses and fires any cancel listener; the field is cleared either way so
		// a hidden dialog is not reused.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		if (dialog != null) {
			dialog = null;
		}
	}

	//显示对话框
	public final void showSized(final Context context, final int width, 
			final int height) {
		// The dialog is shown only on the main thread for an Activity that is not finishing;
		// otherwise it stays built but hidden, and dialog still points to it.
		if (!(DeviceUtils.isMainThread() && context instanceof Activity 
				&& !((Activity) context).isFinishing())) {
			return;
		}
		dialog.show();
		// Attributes are applied after show: fully opaque content, 30% dimming behind, and the
		// requested width and height.
		applyWindowAttributes(1, width, height, 0.3f);
	}

	//设置对话框窗口属性
	public final void applyWindowAttributes(float alpha, int width, int height, float dimAmount) {
		if (dialog == null) {
			return;
		}
        Window window = dialog.getWindow();
        if (window != null) {
        	// A transparent window background lets the content view's own drawable define the
        	// visible shape.
        	window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        	WindowManager.LayoutParams params = window.getAttributes();
        	if (params != null) {
        		params.alpha = alpha;
        		params.width = width;
        		params.height = height;
        		params.dimAmount = dimAmount;
        		window.setAttributes(params);
        	}
        }
	}
}
