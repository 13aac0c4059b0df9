package app.analytics

/**
 * ssoId may be null; every other field is required for each event.
 */
data class CommonParameters(
    val ssoId: String?, // ID пользователя
    val sessionStartTime: Long,
    val sessionId: String, // UID сессии
    val client: String,
    val clientVersion: String, // Версия приложения
    val deviceId: String,
    val sequence: Long, // Порядковый номер события
    val clientBundle: String, // Bundle приложения
)
