/*
 * SchedulerSupplier reaches NEW_THREAD for index 2; until something reads it, no scheduler exists.
 */
package schedulers;

import io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler;

/**
 * Holds the new thread scheduler. It is created only when this class first loads.
 */
public abstract class NewThreadHolder {
  public static final NewThreadScheduler NEW_THREAD = new NewThreadScheduler();
}
