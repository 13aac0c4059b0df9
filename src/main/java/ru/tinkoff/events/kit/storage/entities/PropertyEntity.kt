package ru.tinkoff.events.kit.storage.entities

import analytics.storage.PropertyOperation
import analytics.storage.UserPropertyCategory

/** A row of the `properties` table. */
class PropertyEntity(
    val uuid: String,
    val timestamp: Long,
    val name: String,
    val value: Any?,
    val op: PropertyOperation?,
    val project: String,
    val category: UserPropertyCategory?,
    val schema: String?,
    val sequence: Long,
    val ssoId: String?,
    val sessionStartTime: Long,
    val sessionId: String,
    val client: String,
    val clientVersion: String,
    val deviceId: String,
    val clientBundle: String,
)
