package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.List;

/**
 * 动画基类
 *
 */

public abstract class BaseAnimator {
    public long duration = 1000;
    public int repeatCount = 0;
    public int repeatMode = ValueAnimator.RESTART;
    public AnimatorSet animatorSet = new AnimatorSet();



    /**
     * Subclasses add their animators to the set here. playOn calls this right after resetView, so
     * each run starts from the view's normal state.
     */
    public abstract void animateView(View view);

    public BaseAnimator setRepeatCount(int repatCount) {
        this.repeatCount = repatCount;
        return this;
    }

    public BaseAnimator setRepeatMode(int repatMode) {
        this.repeatMode = repatMode;
        return this;
    }


    /**
     * Sets the duration of the animation
     *
     * @param duration the length of the animation
     * @return This object, allowing calls to methods in this class to be chained.
     */

    public BaseAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }



    /**
     * Sets the interpolator of the animation
     *
     * @return This object, allowing calls to methods in this class to be chained.
     */

    public BaseAnimator setInterpolator(Interpolator interpolator) {
        animatorSet.setInterpolator(interpolator);
        return this;
    }


    public void start() {

        // An AnimatorSet has no repeat settings of its own. Repeat count and mode are therefore
        // copied onto each child, and only children that are ValueAnimators take them.
        List<Animator> animators = animatorSet.getChildAnimations();
        for (Animator animator : animators) {
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).setRepeatCount(repeatCount);
                ((ValueAnimator) animator).setRepeatMode(repeatMode);
            }
        }
        // The set's duration overrides each child's own duration.
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    /**
     * This only builds the animation on the target. The caller still has to call start() to run
     * it.
     */
    public BaseAnimator playOn(View target) {

        resetView(target);
        animateView(target);
        return this;
    }

    public void cancel() {
        animatorSet.cancel();
    }


    /**
     * Set the parameters to their normal state.
     */
    public void resetView(View target) {

        // A null target is ignored.
        if (target != null) {

            target.setAlpha(1);
            target.setScaleX(1.0f);
            target.setScaleY(1.0f);
            target.setTranslationX(0);
            target.setTranslationY(0);
            target.setRotation(0);
            target.setRotationY(0);
            target.setRotationX(0);
        }
    }

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }


}
