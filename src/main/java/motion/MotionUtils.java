/*
 * Shared interpolator instances and float and int interpolation helpers.
 */
package motion;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public abstract class MotionUtils {

    public static final LinearInterpolator LINEAR = new LinearInterpolator();
    public static final interpolation.LookupInterpolator ACCELERATE_DECELERATE = new interpolation.LookupInterpolator(1);
    public static final interpolation.LookupInterpolator ACCELERATE = new interpolation.LookupInterpolator(0);
    public static final interpolation.LookupInterpolator DECELERATE = new interpolation.LookupInterpolator(2);
    public static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    public static float lerp(float f, float f2, float f3) {
        return reflection.ReflectionMessages.mix(f2, f, f3, f);
    }

    public static int lerpInt(float f, int i, int i2) {
        // Rounds the scaled span before adding the start: f 0.25 from 0 to 3 gives round(0.75) + 0
        // = 1.
        return Math.round(f * (i2 - i)) + i;
    }

    public static float mapRange(float f, float f2, float f3, float f4, float f5) {
        // Clamps to f or f2 outside [f3, f4], otherwise interpolates by position: f3 100, f4 200
        // and f5 150 give a fraction of 0.5. If f3 equals f4, every f5 takes a clamp branch, so
        // the division is never by zero.
        return f5 <= f3 ? f : f5 >= f4 ? f2 : lerp(f, f2, (f5 - f3) / (f4 - f3));
    }
}
