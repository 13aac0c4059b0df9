/*
 * Turns an animator resource into per-property animation data: for each ObjectAnimator it stores
 * the property's value holders and a MotionTiming with delay, duration, interpolator and repeat
 * settings, both keyed by property name. fromResource inflates the resource and passes its
 * animators to fromAnimators. Equality and hashing look only at the timings.
 */
package motion;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import io.sentry.android.core.C_2;

import java.util.ArrayList;

import collection.SmallMap;

public final class MotionSpec {

    public final SmallMap timings = new SmallMap();
    public final SmallMap properties = new SmallMap();

    public static MotionSpec fromResource(Context context, int id) {
        try {
            // A set contributes only its direct child animations; a nested set reaches
            // fromAnimators as a non-ObjectAnimator, makes it throw, and the catch below turns
            // that into null.
            Animator animator = AnimatorInflater.loadAnimator(context, id);
            if (animator instanceof AnimatorSet) {
                return fromAnimators(((AnimatorSet) animator).getChildAnimations());
            }
            if (animator != null) {
                ArrayList arrayList = new ArrayList();
                arrayList.add(animator);
                return fromAnimators(arrayList);
            }
            return null;
        } catch (Exception e) {
            C_2.v("MotionSpec", "Can't load animation resource ID #0x" + Integer.toHexString(id), e);
            return null;
        }
    }

    public static MotionSpec fromAnimators(ArrayList list) {
        MotionSpec motionSpec = new MotionSpec();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Animator animator = (Animator) list.get(i);
            if (animator instanceof ObjectAnimator) {
                ObjectAnimator objectAnimator = (ObjectAnimator) animator;
                String propertyName = objectAnimator.getPropertyName();
                PropertyValuesHolder[] values = objectAnimator.getValues();
                motionSpec.properties.put(propertyName, values);
                String propertyName2 = objectAnimator.getPropertyName();
                long startDelay = objectAnimator.getStartDelay();
                long duration = objectAnimator.getDuration();
                TimeInterpolator interpolator = objectAnimator.getInterpolator();
                // Null and the three standard framework interpolators, including their subclasses,
                // are replaced by the shared MotionUtils instances whatever factor they were built
                // with; any other interpolator is kept as is.
                TimeInterpolator timeInterpolator = ((interpolator instanceof AccelerateDecelerateInterpolator) || interpolator == null) ? MotionUtils.ACCELERATE_DECELERATE : interpolator instanceof AccelerateInterpolator ? MotionUtils.ACCELERATE : interpolator instanceof DecelerateInterpolator ? MotionUtils.DECELERATE : interpolator;

                MotionTiming timing = new MotionTiming();
                timing.repeatCount = 0;
                timing.repeatMode = 1;

                timing.delay = startDelay;
                timing.duration = duration;
                timing.interpolator = timeInterpolator;

                timing.repeatCount = objectAnimator.getRepeatCount();
                timing.repeatMode = objectAnimator.getRepeatMode();

                motionSpec.timings.put(propertyName2, timing);
            } else {
                // Any other animator type aborts the whole build rather than being skipped.
                throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
            }
        }
        return motionSpec;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // properties are ignored, so specs with equal timings but different values compare equal;
        // hashCode also uses timings alone, which keeps the two consistent.
        return (obj instanceof MotionSpec) && this.timings.equals(((MotionSpec) obj).timings);
    }

    @Override
    public final int hashCode() {
        return this.timings.hashCode();
    }

    @Override
    public final String toString() {
        // The identity hash tells instances apart in logs.
        return "\n" + getClass().getName() + "{" + Integer.toHexString(System.identityHashCode(this)) + " timings: " + this.timings + "}\n";
    }
}
