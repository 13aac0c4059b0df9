/*
 * Maps a fixed index to one of four lazily built schedulers, so RxJavaPlugins can call get() while
 * it sets up each default scheduler. Every call returns the holder's shared instance rather than a
 * new scheduler.
 */
package schedulers;

import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.functions.Supplier;

/** Returns the scheduler picked by index; its holder class loads on first use. */
public final class SchedulerSupplier implements Supplier<Scheduler> {
  public final int index;

  public SchedulerSupplier(int index) {
    this.index = index;
  }

  @Override
  public final Scheduler get() {
    // Index 0 is computation, 1 io and 2 new thread. Any other index, negatives included,
    // gives single.
    switch (index) {
      case 0:
        return ComputationHolder.COMPUTATION;
      case 1:
        return IoHolder.IO;
      case 2:
        return NewThreadHolder.NEW_THREAD;
      default:
        return SingleHolder.SINGLE;
    }
  }
}
