/*
 * Records touch coordinates and its own size for every touch that reaches this frame layout,
 * through the shared `record` helper. Callers read the result from `getViewEventInfo`.
 */
package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import ad.track.TouchPosition;

/**
 * FrameLayout that keeps where the last touch went down and up, and its own size.
 */
public class EventRecordFrameLayout extends FrameLayout {
    private final TouchPosition position = new TouchPosition();

    public EventRecordFrameLayout(Context context) {
        super(context);
    }

    public EventRecordFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Recording happens before the children see the event, so touches that a child consumes
        // are still recorded.
        EventRecordRelativeLayout.record(this, position, event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns the same live object each time; later touches overwrite its fields.
     */
    public TouchPosition getViewEventInfo() {
        return position;
    }
}
