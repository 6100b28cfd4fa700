package app.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 *  摇晃动画
 *
 */
public class RotateAnimator extends BaseAnimator {
    @Override
    public void animateView(View view) {


        AnimatorSet animatorSet = getAnimatorSet();

        ObjectAnimator visibility = ObjectAnimator.ofFloat(view, "rotation", 0, 10, -10, 6, -6, 3, -3, 0);

        animatorSet.playTogether(visibility);

    }
}
