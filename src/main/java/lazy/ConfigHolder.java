package lazy;

import io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler;

/**
 * Holds the config scheduler. It is created only when this class first loads.
 */
public abstract class ConfigHolder {
  public static final NewThreadScheduler CONFIG = new NewThreadScheduler();
}
