/*
 * The JVM runs class initialization only once, even when threads race, so concurrent first reads
 * of COMPUTATION all see one scheduler.
 */
package schedulers;

/**
 * Holds the computation scheduler. It is created only when this class first loads.
 */
public abstract class ComputationHolder {
  public static final io.reactivex.rxjava3.internal.schedulers.ComputationScheduler COMPUTATION = new io.reactivex.rxjava3.internal.schedulers.ComputationScheduler();
}
