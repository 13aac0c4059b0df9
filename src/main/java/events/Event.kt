/*
 * The fields that every stored item has, whatever its kind.
 */
package events

import app.analytics.CommonParameters

/** A stored item that is sent to Statist: an event or a user property. */
internal sealed interface Event {
    val uuid: String
    val timestamp: Long
    val commonParameters: CommonParameters
}
