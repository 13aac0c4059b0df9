package lazy;

import schedulers.DecoderScheduler;

/**
 * Holds the decoder scheduler. It is created only when this class first loads.
 */
public abstract class DecoderHolder {
  public static final DecoderScheduler DECODER = new DecoderScheduler();
}
