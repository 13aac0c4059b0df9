package app.analytics

import analytics.storage.PropertyOperation
import analytics.storage.UserPropertyCategory
import java.io.Serializable

/**
 * Event-specific fields plus the common ones, which are passed unchanged to BaseEventParameters.
 * The base constructor takes sequence seventh, not first as declared here. parameters is a
 * LinkedHashMap, so insertion order is kept.
 */
class ExtendedCommonParameters(
    val type: Int,
    val uuid: String, // Уникальный номер события
    val timestamp: Long, // Время события
    val name: String, // Тип события
    val project: String, // Название проекта
    val parameters: LinkedHashMap<String, Any?>?, // Свои атрибуты, чтобы передавать дополнительную инфу
    val value: Serializable?,
    val op: PropertyOperation?,
    val category: UserPropertyCategory?,
    val schema: String?, // Тэг события
    val codegenVersion: String?, // Текстовая метка
    sequence: Long,
    ssoId: String?,
    sessionStartTime: Long,
    sessionId: String,
    client: String,
    clientVersion: String,
    deviceId: String,
    clientBundle: String
) : BaseEventParameters(ssoId, sessionStartTime, sessionId, client, clientVersion, deviceId, sequence, clientBundle)
