/*
 * Sets up RxJava's default schedulers once, when this class is initialized, by passing one
 * SchedulerSupplier per kind to RxJavaPlugins, whose init methods call the supplier unless an init
 * handler replaces the result. Index 3 selects single in SchedulerSupplier.
 */
package schedulers;

import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/** Shared schedulers created from {@link SchedulerSupplier} when this class loads. */
public abstract class Schedulers {
  public static final Scheduler computation;

  public static final Scheduler io;

  static {
    // Order is single, computation, io, then trampoline, then new thread. Only the computation and
    // io results are kept.
    RxJavaPlugins.initSingleScheduler(new SchedulerSupplier(3));
    // Each static final is assigned once here; reading computation or io from elsewhere first
    // forces this block to run.
    computation = RxJavaPlugins.initComputationScheduler(new SchedulerSupplier(0));
    io = RxJavaPlugins.initIoScheduler(new SchedulerSupplier(1));
    // Reading the instance makes sure its class is initialized.
    TrampolineScheduler trampoline = TrampolineScheduler.instance();
    RxJavaPlugins.initNewThreadScheduler(new SchedulerSupplier(2));
  }
}
