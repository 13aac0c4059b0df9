package ru.tinkoff.events.kit.storage

import B0.t_2
import analytics.storage.EventDaoImpl
import analytics.storage.PropertyDao
import analytics.storage.SendableDao

/** The analytics client's database: stored events and user properties until they are sent. */
abstract class AnalyticsDatabase : t_2() {
    abstract fun eventDao(): EventDaoImpl

    abstract fun propertyDao(): PropertyDao

    abstract fun sendableDao(): SendableDao
}
