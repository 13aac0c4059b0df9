package lazy;

import io.reactivex.rxjava3.internal.schedulers.IoScheduler;

/**
 * Holds the decoder scheduler. It is created only when this class first loads.
 */
public abstract class DecoderHolder {
  public static final IoScheduler DECODER = new IoScheduler();
}
