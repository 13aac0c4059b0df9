package ru.tinkoff.events.kit.storage.entities

/** A row of the `events` table. */
class EventEntity(
    val uuid: String,
    val timestamp: Long,
    val name: String,
    val project: String,
    val parameters: Map<String, Any?>?,
    val codegenVersion: String?,
    val sequence: Long,
    val ssoId: String?,
    val sessionStartTime: Long,
    val sessionId: String,
    val client: String,
    val clientVersion: String,
    val deviceId: String,
    val clientBundle: String,
)
