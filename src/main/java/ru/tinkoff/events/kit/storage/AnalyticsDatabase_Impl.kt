/*
 * Creates the SQLite schema on first open and hands out one DAO of each kind for the database's
 * whole life. Both tables list their own columns first and end with the shared session and client
 * columns in COMMON_COLUMNS. The codec is registered as a type converter under its own class.
 */
package ru.tinkoff.events.kit.storage

import analytics.storage.EventDaoImpl
import analytics.storage.PropertyDao
import analytics.storage.SendableDao
import analytics.storage.UserPropertyCodec
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The database in the file `statist_events.db`, with the `events` and `properties` tables. */
class AnalyticsDatabase_Impl(context: Context) : AnalyticsDatabase() {
    /**
     * Schema version 1; IF NOT EXISTS makes each CREATE do nothing when the table already exists.
     */
    override val openHelper = object : SQLiteOpenHelper(context, "statist_events.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // This string stops mid-column-list; COMMON_COLUMNS adds the remaining columns, the
            // key and the closing parenthesis.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `events` (`uuid` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, " +
                    "`name` TEXT NOT NULL, `project` TEXT NOT NULL, `parameters` BLOB, `codegenVersion` TEXT, " +
                    COMMON_COLUMNS
            )
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `properties` (`uuid` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, " +
                    "`name` TEXT NOT NULL, `value` BLOB, `op` TEXT, `project` TEXT NOT NULL, `category` TEXT, " +
                    "`schema` TEXT, " + COMMON_COLUMNS
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /**
     * Each DAO is built once with this database, so every accessor call returns the same instance.
     */
    private val eventDao = EventDaoImpl(this)
    private val propertyDao = PropertyDao(this)
    private val sendableDao = SendableDao(this)

    init {
        typeConverters[UserPropertyCodec::class.java] = UserPropertyCodec()
    }

    override fun eventDao() = eventDao

    override fun propertyDao() = propertyDao

    override fun sendableDao() = sendableDao

    private companion object {
        /**
         * uuid is the primary key of both tables, so a second row with the same uuid violates the
         * key.
         */
        const val COMMON_COLUMNS = "`ssoId` TEXT, `sessionStartTime` INTEGER NOT NULL, `sessionId` TEXT NOT NULL, " +
            "`client` TEXT NOT NULL, `clientVersion` TEXT NOT NULL, `deviceId` TEXT NOT NULL, " +
            "`sequence` INTEGER NOT NULL, `clientBundle` TEXT NOT NULL, PRIMARY KEY(`uuid`))"
    }
}
