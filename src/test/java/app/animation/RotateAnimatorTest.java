/*
 * Checks RotateAnimator on a plain view. playOn resets the view's rotation from 45 to 0 before
 * start. The animation set is then stepped by hand, tilting positive at 100 ms and negative at 233
 * ms of a 700 ms run. Idling the looper ends the run with the view back at rest.
 */
package app.animation;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RotateAnimatorTest {
    @Test
    public void swingsViewBothWaysAndComesToRest() {
        View view = new View(Robolectric.buildActivity(Activity.class).setup().get());
        view.setRotation(45);
        BaseAnimator animator = new RotateAnimator().setDuration(700).playOn(view);
        assertEquals(0, view.getRotation(), 0);
        animator.start();
        // Seeking the set directly samples the swing without waiting on real time.
        animator.getAnimatorSet().setCurrentPlayTime(100);
        assertTrue(view.getRotation() > 1);
        animator.getAnimatorSet().setCurrentPlayTime(233);
        assertTrue(view.getRotation() < -1);
        ShadowLooper.idleMainLooper();
        assertFalse(animator.getAnimatorSet().isRunning());
        assertEquals(0, view.getRotation(), 0);
    }
}
