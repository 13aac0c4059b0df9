/*
 * Lets the analytics client's routing ask one question per tracker: every handle call goes
 * straight to a StatistRouter built with the adapter, and its answer is returned unchanged.
 */
package routeradapters

import com.pelsalia.EventRouter
import routing.Router
import routing.StatistRouter
import statistevents.AnalyticsEvent
import statistics.StatistTransportHolder

/**
 * The app's routing as the analytics client sees it: the Statist tracker takes what the router
 * sends it, an event meant for no tracker in particular, or one that names "statist".
 */
internal class RouterAdapter(val eventRouter: EventRouter) : Router {
    private val statistRouter = StatistRouter()

    override fun handle(event: AnalyticsEvent, tracker: StatistTransportHolder) = statistRouter.handle(event, tracker)
}
