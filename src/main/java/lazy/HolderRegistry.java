package lazy;

import plugins.ErrorReporter;

import scheduling.Scheduler;

import schedulers.SchedulerSettings;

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
    // Reading the field makes sure its class is initialized.
    int timeout = SchedulerSettings.timeout;
    ErrorReporter.initScheduler(new HolderSupplier(2));
  }
}
