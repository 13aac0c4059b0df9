/*
 * Forwards each incoming metric to every registered listener, and starts or stops metrics on
 * lifecycle start and stop. Listeners that are also ManagedMetric are started and stopped with
 * them, along with the separate managedMetrics list.
 */
package ru.tinkoff.analytics.metrics

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.l_2
import java.util.concurrent.CopyOnWriteArrayList
import xo.ManagedMetric
import xo.Metric
import xo.MetricListener
import xo.MetricsLifecycleListener

class MetricsController :
    MetricListener,
    DefaultLifecycleObserver {

    /**
     * Copy-on-write lists let listeners be added or removed while a loop runs, because each
     * iteration walks a snapshot.
     */
    val listeners: CopyOnWriteArrayList<MetricListener> = CopyOnWriteArrayList()
    val managedMetrics: CopyOnWriteArrayList<MetricsLifecycleListener> = CopyOnWriteArrayList()

    // Forwards the metric to every registered listener.
    override fun onMetric(metric: Metric<*>) {
        for (listener in listeners) {
            listener.onMetric(metric)
        }
    }

    override fun onStart(owner: l_2) {
        // Managed listeners go first, then managedMetrics; onStop keeps the same order.
        listeners.filterIsInstance<ManagedMetric>().forEach(ManagedMetric::start)
        managedMetrics.forEach(MetricsLifecycleListener::start)
    }

    override fun onStop(owner: l_2) {
        listeners.filterIsInstance<ManagedMetric>().forEach(ManagedMetric::stop)
        managedMetrics.forEach(MetricsLifecycleListener::stop)
    }
}
