/*
 * Defers finishing an animation target: run casts the stored target to FinishableCallback and
 * calls finish, so a target that does not implement that interface fails with ClassCastException.
 */
package com.swmansion.reanimated.layoutReanimation;

import callback.FinishableCallback;

import animation.AnimationTarget;

public final class CallbackRunnable implements Runnable {
  public final AnimationTarget target;

  public CallbackRunnable(AnimationTarget animationTarget) {
    this.target = animationTarget;
  }

  @Override // java.lang.Runnable
  public final void run() {
    FinishableCallback finishableCallback = (FinishableCallback) this.target;
    finishableCallback.finish();
  }
}
