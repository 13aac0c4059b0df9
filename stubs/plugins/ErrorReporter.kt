// Stand-in for RxJava 3's RxJavaPlugins scheduler initialisation (one entry point for the four
// init methods, as the shrinker merged them): with no init hook set, the supplier's scheduler.
package plugins

import io.reactivex.rxjava3.core.Scheduler
import java.util.concurrent.Callable

object ErrorReporter {
  @JvmStatic
  fun initScheduler(supplier: Callable<*>): Scheduler =
    requireNotNull(supplier.call() as Scheduler?) { "Scheduler Supplier result can't be null" }
}
