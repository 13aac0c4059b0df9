/*
 * Gives the sendables query its database and the UserPropertyCodec registered among that
 * database's type converters.
 */
package analytics.storage

import ru.tinkoff.events.kit.storage.AnalyticsDatabase_Impl

/** Reads the stored events and properties in the order they are to be sent. */
class SendableDao(val database: AnalyticsDatabase_Impl) {
    fun converters() = database.typeConverters.getValue(UserPropertyCodec::class.java) as UserPropertyCodec
}
