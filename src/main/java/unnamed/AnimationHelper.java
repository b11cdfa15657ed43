/*
 * Builds scale-based pulse and shake animations for a View with the platform property-animation
 * API. createPulseAnimator and createShakeAnimator only configure and return an ObjectAnimator, or
 * null when the view is null, so the caller must call start(). playScalePulse instead puts
 * separate scaleX and scaleY animators in an AnimatorSet and starts it at once.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

public class AnimationHelper {

    /**
     * Scales X and Y together from startScale to endScale. A repeat count of -1 is
     * ValueAnimator.INFINITE, and REVERSE runs each other cycle backwards, so the view pulses
     * until the animator is cancelled.
     */
    public static ObjectAnimator createPulseAnimator(View view, float startScale, float endScale, long duration) {
        if (view == null) {
            return null;
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0.0F, startScale), Keyframe.ofFloat(1.0F, endScale)), PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0.0F, startScale), Keyframe.ofFloat(1.0F, endScale)));
        animator.setDuration(duration);
        animator.setRepeatCount(-1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        return animator;
    }

    /**
     * The scales are spread evenly over duration. With REVERSE and repeatCount 2 the set runs
     * forward, backward, forward, about 3 × duration in total. Both axes get identical settings so
     * they stay in step.
     */
    public static void playScalePulse(View view, long duration, int repeatCount, float... scales) {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", scales);
        scaleXAnim.setDuration(duration);
        scaleXAnim.setRepeatCount(repeatCount);
        scaleXAnim.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", scales);
        scaleY.setDuration(duration);
        scaleY.setRepeatCount(repeatCount);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleXAnim).with(scaleY);
        set.start();
    }

    public static ObjectAnimator createShakeAnimator(View target, float startScale, float endScale, float rotation, long duration) {
        if (target == null) {
            return null;
        }
        // Scale goes from 1 to startScale at a quarter of the duration, reaches endScale at half,
        // holds it to three quarters, then returns to 1.
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0.0F, 1.0f), Keyframe.ofFloat(0.25f, startScale), Keyframe.ofFloat(0.5f, endScale), Keyframe.ofFloat(0.75f, endScale), Keyframe.ofFloat(1.0f, 1.0F));
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0.0F, 1.0f), Keyframe.ofFloat(0.25f, startScale), Keyframe.ofFloat(0.5f, endScale), Keyframe.ofFloat(0.75f, endScale), Keyframe.ofFloat(1.0f, 1.0F));
        // Rotation flips sign every tenth of the duration, giving nine swings between 0 at both
        // ends; with duration 1000 each swing takes 100 ms.
        PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0.0F, 0.0F), Keyframe.ofFloat(0.1F, -rotation), Keyframe.ofFloat(0.2F, rotation), Keyframe.ofFloat(0.3F, -rotation), Keyframe.ofFloat(0.4F, rotation), Keyframe.ofFloat(0.5F, -rotation), Keyframe.ofFloat(0.6F, rotation), Keyframe.ofFloat(0.7F, -rotation), Keyframe.ofFloat(0.8F, rotation), Keyframe.ofFloat(0.9F, -rotation), Keyframe.ofFloat(1.0F, 0.0F));
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, scaleXHolder, scaleYHolder, rotationHolder);
        animator.setDuration(duration);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }
}
