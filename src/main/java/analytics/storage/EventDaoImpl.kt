/*
 * Holds the events table's insert adapter and delete statement, both built once for each database
 * instance.
 */
package analytics.storage

import ru.tinkoff.events.kit.storage.AnalyticsDatabase_Impl

/** The `events` table's insert and delete statements, and the converters the insert uses. */
class EventDaoImpl(val database: AnalyticsDatabase_Impl) {
    val insertAdapter = EntityInsertAdapter(this, database)
    val deleteStatement = DeleteStatement(database, 0)
    var converters: UserPropertyCodec? = null
}
