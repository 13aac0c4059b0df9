/*
 * Copies an event and its common parameters into an EventEntity. The arguments are positional, so
 * their order must match the entity's constructor.
 */
package mapping

import events.DescribedEvent
import ru.tinkoff.events.kit.storage.entities.EventEntity

/** An event as a row of the `events` table. */
internal object EventMapper {
    fun toEntity(event: DescribedEvent): EventEntity = with(event.commonParameters) {
        EventEntity(
            event.uuid, event.timestamp, event.description.name, event.description.project, event.description.parameters,
            event.codegenVersion, sequence, ssoId, sessionStartTime, sessionId, client, clientVersion, deviceId, clientBundle,
        )
    }
}
