package lazy;

import io.reactivex.rxjava3.internal.schedulers.SingleScheduler;

/**
 * Holds the default scheduler. It is created only when this class first loads.
 */
public abstract class DefaultHolder {
  public static final SingleScheduler DEFAULT = new SingleScheduler();
}
