/*
 * Shakes a view with rotation swings of 10, 6 and 3 degrees each way, ending at zero.
 */
package app.animation;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 *  摇晃动画
 *
 */
public class RotateAnimator extends BaseAnimator {
    @Override
    public void animateView(View view) {


        getAnimatorSet().playTogether(ObjectAnimator.ofFloat(view, "rotation", 0, 10, -10, 6, -6, 3, -3, 0));

    }
}
