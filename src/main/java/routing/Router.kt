/*
 * One yes-or-no check per event and tracker; implementations supply the rule.
 */
package routing

import statistevents.AnalyticsEvent
import statistics.StatistTransportHolder

/** Decides whether a tracker takes an event. */
internal interface Router {
    fun handle(event: AnalyticsEvent, tracker: StatistTransportHolder): Boolean
}
