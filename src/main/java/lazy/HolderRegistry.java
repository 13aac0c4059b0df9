package lazy;

import plugins.ErrorReporter;

import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;

/** Shared instances created from {@link HolderSupplier} when this class loads. */
public abstract class HolderRegistry {
  public static final Scheduler first;

  public static final Scheduler second;

  static {
    // Order is default, encoder, decoder, then settings, then config. Only the encoder and decoder
    // results are kept.
    ErrorReporter.initScheduler(new HolderSupplier(3));
    first = ErrorReporter.initScheduler(new HolderSupplier(0));
    second = ErrorReporter.initScheduler(new HolderSupplier(1));
    // Reading the instance makes sure its class is initialized.
    TrampolineScheduler trampoline = TrampolineScheduler.instance();
    ErrorReporter.initScheduler(new HolderSupplier(2));
  }
}
