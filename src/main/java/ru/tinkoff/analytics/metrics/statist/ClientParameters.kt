/*
 * Identifies the sending client by device, optional SSO id, version, client name and session.
 * VERSION_NOT_AVAILABLE is the version text for an unavailable version.
 */
package ru.tinkoff.analytics.metrics.statist

import androidx.annotation.Keep
import java.util.UUID

@Keep
data class ClientParameters(
    val deviceId: UUID,
    val ssoId: String?,
    val clientVersion: String,
    val client: String,
    val sessionId: String,
    val sessionStartTime: Long
) {
    companion object {
        const val VERSION_NOT_AVAILABLE = "N/A"
    }
}
