/*
 * One method: takes an event and returns the form to send.
 */
package events

import statistevents.AnalyticsEvent

/** Turns an event into the form that a tracker sends. */
interface EventTransformer {
    fun transformEvent(event: AnalyticsEvent): AnalyticsEvent
}
