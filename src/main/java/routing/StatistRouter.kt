package routing

import statistevents.Event2
import statistics.StatistTransportHolder

internal class StatistRouter: Router {
    override fun handle(event: Event2, tracker: StatistTransportHolder): Boolean {
        val classes = event.targets as List<*>
        // An event with no targets matches; otherwise "statist" must be listed.
        if (classes.isEmpty()) {
            return true
        }
        return classes.contains("statist");
    }
}
