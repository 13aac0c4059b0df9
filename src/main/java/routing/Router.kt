package routing

import statistevents.Event2
import statistics.StatistTransportHolder

/** Decides whether a tracker takes an event. */
internal interface Router {
    fun handle(event: Event2, tracker: StatistTransportHolder): Boolean
}
