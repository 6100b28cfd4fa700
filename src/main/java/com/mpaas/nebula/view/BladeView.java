/*
 * Draws a vertical strip of letters (A–Z by default) in equal-height rows and turns touches into
 * row indices, telling the listener the letter each time the touched row changes. choose holds the
 * highlighted index and showBkg the grey pressed background; both are reset on up or cancel.
 * dispatchTouchEvent and onDraw compute the row height the same way, so a change to one must be
 * mirrored in the other.
 */
package com.mpaas.nebula.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mpaas.nebula.adapter.R;

public class BladeView extends View {

    /**
     * Receives the letter string itself, not its index.
     */
    public interface OnItemClickListener {
        void onItemClick(String s);
    }

    public OnItemClickListener mOnItemClickListener;


    public String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z"};

    /**
     * Index of the highlighted letter; -1 means none.
     */
    public int choose = -1;

    public Paint paint = new Paint();

    public boolean showBkg = false;

    /**
     * Cap on a row's height: twice the BL_LARGE dimension, set in init.
     */
    public int maxHeight = 0;

    public BladeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BladeView(Context context) {
        super(context);
        init();
    }

    private void init() {
        maxHeight = (int) (getResources().getDimension(R.dimen.BL_LARGE) * 2);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // Each letter gets an equal share of the drawn height (as in onDraw), capped at maxHeight;
        // with 26 letters on a 780px view a row is 26px, so y=95 selects index 3 ("D"). A view
        // shorter than 100 + letters.length pixels makes this 0 and the division below fails.
        final int height = (getHeight() - 100) / letters.length;
        // c can run past the last row, for example y=800 with 26px rows gives 30; the range checks
        // below ignore such values.
        final int c = (int) (y / (height > maxHeight ? maxHeight : height));

        switch (action) {
            case MotionEvent.ACTION_UP:
                showBkg = false;
                choose = -1;
                invalidate();
                break;

            case MotionEvent.ACTION_DOWN:
                showBkg = true;
                // The background appears on any press, but the listener fires only when the row
                // changes, so holding still on one row reports it once.
                if (oldChoose != c && c >= 0 && c < letters.length) {
                    performItemClicked(c);
                    choose = c;
                    invalidate();
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (oldChoose != c && c >= 0 && c < letters.length) {
                    performItemClicked(c);
                    choose = c;
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                showBkg = false;
                choose = -1;
                invalidate();
                break;
        }
        // Every event is consumed so that the move and up events of the gesture keep arriving
        // here.
        return true;
    }

    /**
     * No redraw is requested; the new letters and their row height take effect on the next draw or
     * touch.
     */
    public void setLetters(String[] letters) {
        this.letters = letters;
    }

    private void performItemClicked(int itemPosition) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(letters[itemPosition]);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBkg) {
            canvas.drawColor(Color.parseColor("#D7D7D7"));
        }
        // Drawing leaves 100px of slack at the bottom; dispatchTouchEvent uses the same rows.
        int realHeight = getHeight() - 100;
        int width = getWidth();
        int itemHeight = realHeight / letters.length > maxHeight ? maxHeight : realHeight / letters.length;
        int center = width / 2;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.parseColor("#8e8e8e"));
            // Short strips (under 400px of drawable height) switch to the BL_SMALL text size.
            if (realHeight < 400) {
                paint.setTextSize(getResources().getDimension(R.dimen.BL_SMALL));
            } else {
                paint.setTextSize(getResources().getDimension(R.dimen.BL_LARGE));
            }
            paint.setAntiAlias(true);
            if (i == choose) {
                paint.setColor(Color.parseColor("#3399ff"));
            }
            float x = center - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of row i: with 26px rows, letter 3 is drawn at
            // y=104.
            float y = itemHeight * i + itemHeight;
            canvas.drawText(letters[i], x, y, paint);
        }
        // Clears the colour, size and anti-alias flag; the loop sets them again for each letter on
        // every draw.
        paint.reset();
    }

}
