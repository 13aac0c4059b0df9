/*
 * A Room shared statement that clears one whole table. Kind 0 selects events, and any other kind
 * selects properties.
 */
package analytics.storage

import androidx.room.SharedSQLiteStatement
import ru.tinkoff.events.kit.storage.AnalyticsDatabase_Impl

/** Deletes every row of the `events` table (kind 0) or the `properties` table (kind 1). */
class DeleteStatement(database: AnalyticsDatabase_Impl, private val kind: Int) : SharedSQLiteStatement(database) {
    override fun createQuery() = if (kind == 0) "DELETE FROM events" else "DELETE FROM properties"
}
