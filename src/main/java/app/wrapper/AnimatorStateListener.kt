/*
 * Animator listener with two modes picked by constructor: mode 0 updates a FadingIndicator's state
 * when its fade ends, and mode 1 runs a FinishCallback once per run, whether the animation is
 * cancelled or ends. In both modes a cancel sets a flag, so the onAnimationEnd that follows it
 * skips the normal end work and clears the flag.
 */
package app.wrapper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.dispatch2.FinishCallback

class AnimatorStateListener private constructor(
    private val mode: Int,
    private val target: Any
) : AnimatorListenerAdapter() {
    private var cancelled = false

    constructor(target: FadingIndicator) : this(0, target) {
        this.cancelled = false
    }

    constructor(target: FinishCallback) : this(1, target)

    override fun onAnimationStart(animator: Animator) {
        if (mode == 1) return // no-op
        super.onAnimationStart(animator)
    }

    override fun onAnimationCancel(animator: Animator) {
        when (mode) {
            // Mode 0 only records the cancel, so the indicator's fade state is left as it was.
            0 -> { cancelled = true }
            else -> {
                cancelled = true
                (target as FinishCallback).invoke()
            }
        }
    }

    override fun onAnimationEnd(animator: Animator) {
        when (mode) {
            0 -> {
                if (cancelled) {
                    cancelled = false
                } else {
                    val d = target as FadingIndicator
                    // A fade that ended at 0.0f resets the indicator to state 0; any other final
                    // value stores 2 and redraws hostView.
                    if ((d.fadeAnimator.animatedValue as Float) == 0.0f) {
                        d.animationState = 0
                        d.setState(0)
                    } else {
                        d.animationState = 2
                        d.hostView.invalidate()
                    }
                }
            }
            else -> {
                // A cancel has already run the callback, so the end that follows a cancel must not
                // run it again; the flag is then cleared so the next run ends normally.
                if (!cancelled) {
                    (target as FinishCallback).invoke()
                }
                cancelled = false
            }
        }
    }
}
