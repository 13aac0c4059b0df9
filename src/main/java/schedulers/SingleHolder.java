/*
 * SchedulerSupplier returns SINGLE for any index outside 0 to 2, such as 3.
 */
package schedulers;

import io.reactivex.rxjava3.internal.schedulers.SingleScheduler;

/**
 * Holds the single scheduler. It is created only when this class first loads.
 */
public abstract class SingleHolder {
  public static final SingleScheduler SINGLE = new SingleScheduler();
}
