/*
 * Keeps the properties table's insert adapter and delete statement, both built in the constructor,
 * plus a lazily cached UserPropertyCodec. getDao looks the codec up among the database's type
 * converters on the first call and returns the cached one after that.
 */
package analytics.storage

import androidx.room.RoomDatabase
import ru.tinkoff.events.kit.storage.AnalyticsDatabase_Impl

/**
 * The `properties` table's insert and delete statements (kind 0 of the merged PropertyDaoImpl).
 */
class PropertyDao {

    /**
     * Typed Any?, so readers cast it to AnalyticsDatabase_Impl, as getDao does.
     */
    var database: Any? = null
    var insertAdapter: Any? = null
    var daoCache: Any? = null
    var deleteAdapter: Any? = null

    /**
     * daoCache stays null here so that getDao fills it on first use.
     */
    constructor(database: AnalyticsDatabase_Impl) {
        this.database = database
        this.insertAdapter = EntityInsertAdapter(this, database)
        // Kind 1 makes the statement clear the properties table.
        this.deleteAdapter = DeleteStatement(database, 1)
    }

    companion object {
        @JvmStatic
        fun getDao(container: PropertyDao): UserPropertyCodec {
            // Locks the container so that the lookup runs once while daoCache is null. A null
            // lookup result makes the cast throw and leaves the field null.
            synchronized(container) {
                if (container.daoCache == null) {
                    val db: RoomDatabase = container.database as AnalyticsDatabase_Impl
                    container.daoCache = db.typeConverters.get(UserPropertyCodec::class.java) as UserPropertyCodec?
                }
                return container.daoCache as UserPropertyCodec
            }
        }

    }
}
