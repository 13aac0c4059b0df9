package events

import statistevents.Event2

/** Turns an event into the form that a tracker sends. */
interface EventTransformer {
    fun transformEvent(event: Event2): Event2
}
