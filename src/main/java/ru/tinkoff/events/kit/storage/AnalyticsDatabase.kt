/*
 * Room database declaring three DAO accessors, for events, user properties and items waiting to be
 * sent; a concrete subclass implements each one.
 */
package ru.tinkoff.events.kit.storage

import androidx.room.RoomDatabase
import analytics.storage.EventDaoImpl
import analytics.storage.PropertyDao
import analytics.storage.SendableDao

/** The analytics client's database: stored events and user properties until they are sent. */
abstract class AnalyticsDatabase : RoomDatabase() {
    abstract fun eventDao(): EventDaoImpl

    abstract fun propertyDao(): PropertyDao

    abstract fun sendableDao(): SendableDao
}
