/*
 * Passes an event to each listed router in order and reports whether any of them accepted it.
 */
package routing

import collections.RouterList
import statistevents.AnalyticsEvent
import statistics.StatistTransportHolder

internal class AnyRouter(val routers: RouterList): Router {
    override fun handle(event: AnalyticsEvent, tracker: StatistTransportHolder) : Boolean {
        if (routers.isNullOrEmpty()) {
            return false
        }

        // Stops at the first router that accepts, so later routers never see the event.
        routers.forEach { router ->
            if (router.handle(event, tracker)) {
                return true
            }
        }

        return false
    }
}
