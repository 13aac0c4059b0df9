package lazy;

import schedulers.ConfigScheduler;

/**
 * Holds the config scheduler. It is created only when this class first loads.
 */
public abstract class ConfigHolder {
  public static final ConfigScheduler CONFIG = new ConfigScheduler();
}
