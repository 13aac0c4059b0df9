package lazy;

/**
 * Holds the encoder scheduler. It is created only when this class first loads.
 */
public abstract class EncoderHolder {
  public static final schedulers.EncoderScheduler ENCODER = new schedulers.EncoderScheduler();
}
