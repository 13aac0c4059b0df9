/*
 * Serialized as "event" or "userProperties" through SerialName, not as the constant names.
 */
package events

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What a request carries: an event or user properties, as its `kind` says. */
@Serializable
enum class EventRequestKind {
    @SerialName("event")
    EVENT,

    @SerialName("userProperties")
    PROPERTY,
}
