/*
 * Shows a splash dialog with a progress bar and rotating tip text, and keeps it up for at least
 * durationSeconds. startCountdown shows the dialog and starts a once-per-second tick on a
 * main-looper handler. setProgress refreshes the percentage between ticks. dismissWhenDone sends
 * the dismiss message either now or after the rest of the minimum time. Views are looked up in
 * onCreate, so the view setters need the dialog to have been created first, for example by the
 * show() in startCountdown.
 */
package app.jsbridge;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prilarel.minigame.R;

public class SplashDialog extends Dialog {

    public long durationSeconds = 2;
    public long startTime;
    public View layout;
    public TextView tipsView;
    public String[] tips = new String[0];
    public ProgressBar progressBar;
    public int tipIndex = 0;
    public double progress = 0;

    public SplashDialog(@NonNull Context context) {
        super(context, R.style.Splash);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed, so the user cannot close the splash with it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_dialog);

        tipsView = findViewById(R.id.tipsView);
        progressBar = findViewById(R.id.progressBar);
        layout = findViewById(R.id.layout);
    }

    public void setTipColor(int color) {
        tipsView.setTextColor(color);
    }

    public void setLayoutColor(int color) {
        layout.setBackgroundColor(color);
    }

    public void setTips(String[] tips) {
        this.tips = tips;
    }

    /**
     * Message 0 is the repeating tick and message 1 ends the splash. Both run on the main looper,
     * so the view updates happen on the UI thread.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 0: {
                    int tipsLength = tips.length;
                    // Drops any queued tick before scheduling the next one, so calling
                    // startCountdown twice still leaves a single tick chain.
                    messageHandler.removeMessages(0);
                    if (tipsLength > 0) {
                        // Wraps around, so with tips {A, B} the text cycles A, B, A and so on.
                        if (tipIndex >= tipsLength) {
                            tipIndex = 0;
                        }
                        tipsView.setText(tips[tipIndex] + "(" + String.format("%.0f", progress * 100.0) + "%)");
                        progressBar.setProgress((int) (progress * 100));
                        tipIndex++;
                    }
                    messageHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
                }
                case 1: {
                    // Pending ticks are cleared before dismissing, so none fire on the closed
                    // dialog.
                    messageHandler.removeMessages(0);
                    messageHandler.removeMessages(1);
                    dismiss();
                    break;
                }
            }
        }
    };

    public void startCountdown() {
        this.show();
        startTime = System.currentTimeMillis();
        messageHandler.sendEmptyMessage(0);
    }

    @SuppressLint("DefaultLocale")
    public void setProgress(double p) {
        // Clamped to the range 0..1. Example: 0.456 shows "(46%)" because %.0f rounds, while the
        // bar gets 45 because the int cast truncates 45.6.
        progress = p;
        if (progress > 1) {
            progress = 1;
        }
        if (progress < 0) {
            progress = 0;
        }

        // Does not advance tipIndex; only the tick rotates the tips. With no tips set, neither the
        // text nor the bar changes.
        if (tips.length > 0) {
            if (tipIndex >= tips.length) {
                tipIndex = 0;
            }
            tipsView.setText(tips[tipIndex] + "(" + String.format("%.0f", progress * 100.0) + "%)");
            progressBar.setProgress((int) (progress * 100));
        }
    }

    public void setContentVisible(boolean isVisible) {
        if (isVisible) {
            tipsView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }  else {
            tipsView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void dismissWhenDone() {
        long now = System.currentTimeMillis();
        // startTime is set by startCountdown. Example: with durationSeconds 2 and 500 ms elapsed,
        // the dismiss is scheduled 1500 ms later.
        long elapse = (now - startTime);
        if (elapse >= durationSeconds * 1000) {
            messageHandler.sendEmptyMessage(1);
        } else {
            long delay = durationSeconds * 1000 - elapse;
            messageHandler.sendEmptyMessageDelayed(1, delay);
        }
    }
}
