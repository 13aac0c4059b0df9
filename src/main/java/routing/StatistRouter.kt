/*
 * Accepts an event when its target list is empty or contains "statist".
 */
package routing

import statistevents.AnalyticsEvent
import statistics.StatistTransportHolder

internal class StatistRouter: Router {
    override fun handle(event: AnalyticsEvent, tracker: StatistTransportHolder): Boolean {
        val classes = event.targets as List<*>
        // With no targets listed, the event is accepted.
        if (classes.isEmpty()) {
            return true
        }
        return classes.contains("statist");
    }
}
