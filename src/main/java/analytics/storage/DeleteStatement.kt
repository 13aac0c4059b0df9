package analytics.storage

import persistence.SharedStatement
import ru.tinkoff.events.kit.storage.AnalyticsDatabase_Impl

/** Deletes every row of the `events` table (kind 0) or the `properties` table (kind 1). */
class DeleteStatement(database: AnalyticsDatabase_Impl, private val kind: Int) : SharedStatement(database) {
    override fun createQuery() = if (kind == 0) "DELETE FROM events" else "DELETE FROM properties"
}
