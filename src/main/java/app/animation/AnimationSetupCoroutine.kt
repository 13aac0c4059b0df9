/*
 * Prepares a screen's entry animation and starts it inside a shared AnimatorSet. It gives the view
 * a ScreenStyle, hides it and calls ScreenAwait.awaitScreen before choosing a transition. It then
 * combines a view animator with a factory-built set and moves the listeners onto the outer set.
 */
package app.animation

import android.animation.AnimatorSet
import awaiting.ScreenAwait
import options.AnimationOptions
import options.DefaultAnimations
import options.ScreenOptions
import options.ViewAnimationOptions
import screens.ScreenController
import ui.theme.ScreenStyle

class AnimationSetupCoroutine(
    private val view: ScreenController,
    private val stateHolder: ScreenOptions,
    private val animationHelper: AnimationHelper,
    private val targetView: ScreenController,
    private val animatorSet: AnimatorSet,
) {

    suspend fun invokeSuspend() {

        view.setPresenter(ScreenStyle(true))
        // The view is fully transparent from here until the combined animation runs.
        view.getView().alpha = 0.0f
        ScreenAwait.awaitScreen(view)
        // Falls back to the default animations when the current ones are not enabled
        val pendingTransition = (stateHolder.animations.value as AnimationOptions).let {
            // If the current view animation reports isEnabled() as false,
            // DefaultAnimations.fallback supplies both the options and the view animation used
            // below.
            if ((it.animation.value as ViewAnimationOptions).isEnabled()) it else DefaultAnimations.fallback
        }.let {
            it.animation.value as ViewAnimationOptions
        }
        val animator =
            animationHelper.animatorFactory.createAnimators(
                stateHolder.animations.value as AnimationOptions, pendingTransition, targetView, view
            ) as AnimatorSet
        val viewAnimator =
            pendingTransition.createAnimator(view.getView())
        animatorSet.playTogether(viewAnimator, animator)
        // Listeners move from the inner set to the outer set, so they observe the whole combined
        // animation. Clearing them on the next step keeps each callback from firing a second time
        // when the inner set runs inside the outer one.
        for (listener in animator.getListeners()) {
            animatorSet.addListener(listener)
        }
        animator.removeAllListeners()
        animatorSet.start()
    }
}
