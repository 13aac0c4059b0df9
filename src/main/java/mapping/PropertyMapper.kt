/*
 * Copies a user property and its common parameters into a PropertyEntity. The arguments are
 * positional, so their order must match the entity's constructor field for field.
 */
package mapping

import events.PropertyEvent
import ru.tinkoff.events.kit.storage.entities.PropertyEntity

/** A user property as a row of the `properties` table. */
internal object PropertyMapper {
    fun toEntity(property: PropertyEvent): PropertyEntity = with(property.commonParameters) {
        PropertyEntity(
            property.uuid, property.timestamp, property.name, property.value, property.op, property.project,
            property.category, property.schema, sequence, ssoId, sessionStartTime, sessionId, client, clientVersion,
            deviceId, clientBundle,
        )
    }
}
