/*
 * Snaps a bound onto the grid of values reachable from a start value in fixed steps, so that
 * stepping from the start never passes the bound.
 */
package app.math;

import app.common.IntToken;

public abstract class SteppedRange {
    public static final IntToken DEFAULT_INSTANCE = new IntToken(0);

    /**
     * Returns the last value reached when stepping from {@code value} towards {@code bound}
     * with the given step, never passing {@code bound}.
     */
    public static final int alignToStep(int value, int bound, int step) {
        // A bound that is at or behind value in the step's direction comes back unchanged.
        if (step > 0) {
            if (value < bound) {
                int boundMod = bound % step;
                // Java's % keeps the sign of the dividend, so negative remainders are moved into
                // 0..step-1.
                if (boundMod < 0) {
                    boundMod += step;
                }
                int valueMod = value % step;
                if (valueMod < 0) {
                    valueMod += step;
                }
                int diff = (boundMod - valueMod) % step;
                if (diff < 0) {
                    diff += step;
                }
                // Value 3, bound 10, step 4: boundMod 2, valueMod 3, diff 3, result 7, which lies
                // between value and bound.
                bound -= diff;
            }
        } else if (step < 0) {
            if (value > bound) {
                int absStep = -step;
                int valueMod = value % absStep;
                if (valueMod < 0) {
                    valueMod += absStep;
                }
                int boundMod = bound % absStep;
                if (boundMod < 0) {
                    boundMod += absStep;
                }
                int diff = (valueMod - boundMod) % absStep;
                if (diff < 0) {
                    diff += absStep;
                }
                // Value 10, bound 3, step -4: valueMod 2, boundMod 3, diff 3, result 6.
                bound += diff;
            }
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }

        return bound;
    }
}
