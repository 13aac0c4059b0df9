/*
 * Built once; every later read of IO returns that same scheduler.
 */
package schedulers;

import io.reactivex.rxjava3.internal.schedulers.IoScheduler;

/**
 * Holds the io scheduler. It is created only when this class first loads.
 */
public abstract class IoHolder {
  public static final IoScheduler IO = new IoScheduler();
}
