// Stand-in for the mPaaS AntUI AUTitleBar: a bar with the activity's title and a right-hand text
// button.
package com.alipay.mobile.antui.basic;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AUTitleBar extends LinearLayout {
    private final Button rightButton;

    public AUTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        if (context instanceof Activity) {
            title.setText(((Activity) context).getTitle());
        }
        title.setTextSize(18);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightButton = new Button(context);
        addView(rightButton);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public View getRightButton() {
        return rightButton;
    }
}
