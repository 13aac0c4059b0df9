/*
 * Serializable per-event record of uuid, client event and upload timestamps, and sequence number.
 */
package events

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ru.tinkoff.events.kit.EventParameters")
class EventParameters(
    val uuid: String,
    val clientEventTimestamp: Long,
    val clientUploadTimestamp: Long,
    val sequence: Long
)
