package app.analytics

/** The parameters common to every stored event and property, as a row carries them. */
open class BaseEventParameters(
    val ssoId: String?,
    val sessionStartTime: Long,
    val sessionId: String,
    val client: String,
    val clientVersion: String,
    val deviceId: String,
    val sequence: Long,
    val clientBundle: String,
)
