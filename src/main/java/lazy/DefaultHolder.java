package lazy;

import schedulers.DefaultScheduler;

/**
 * Holds the default scheduler. It is created only when this class first loads.
 */
public abstract class DefaultHolder {
  public static final DefaultScheduler DEFAULT = new DefaultScheduler();
}
