/*
 * Records the last down and up touch points and the view's size for every touch dispatched to this
 * relative layout. The static `record` step is shared with `EventRecordFrameLayout`, so both
 * layouts fill a `TouchPosition` the same way.
 */
package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import ad.track.TouchPosition;

/**
 * RelativeLayout that keeps where the last touch went down and up, and its own size.
 */
public class EventRecordRelativeLayout extends RelativeLayout {
    private final TouchPosition position = new TouchPosition();

    public EventRecordRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        record(this, position, event);
        return super.dispatchTouchEvent(event);
    }

    public TouchPosition getViewEventInfo() {
        return position;
    }

    /**
     * Down fills only the down fields and up only the up fields; move, cancel and other actions
     * just refresh the size. Coordinates are relative to this view and truncated, so x 12.7
     * becomes 12. The width and height are the view's current size at every event.
     */
    static void record(View view, TouchPosition position, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            position.downX = (int) event.getX();
            position.downY = (int) event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            position.upX = (int) event.getX();
            position.upY = (int) event.getY();
        }
        position.width = view.getWidth();
        position.height = view.getHeight();
    }
}
