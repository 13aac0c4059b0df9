package lazy;

/**
 * Holds the encoder scheduler. It is created only when this class first loads.
 */
public abstract class EncoderHolder {
  public static final io.reactivex.rxjava3.internal.schedulers.ComputationScheduler ENCODER = new io.reactivex.rxjava3.internal.schedulers.ComputationScheduler();
}
