package lazy;

import java.util.concurrent.Callable;

/** Returns the holder instance picked by index; the holder class loads on first use. */
public final class HolderSupplier implements Callable {
  public final int index;

  public HolderSupplier(int index) {
    this.index = index;
  }

  @Override
  public final Object call() {
    // Index 0 is the encoder, 1 the decoder and 2 the config. Any other index, negatives included,
    // gives the default.
    switch (index) {
      case 0:
        return EncoderHolder.ENCODER;
      case 1:
        return DecoderHolder.DECODER;
      case 2:
        return ConfigHolder.CONFIG;
      default:
        return DefaultHolder.DEFAULT;
    }
  }
}
