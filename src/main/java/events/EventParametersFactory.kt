/*
 * Builds the CommonParameters for an event from freshly fetched client parameters and the
 * SessionManager's state. The session step runs under a lock on the manager. It restores a session
 * when no id is set, starts a new one after inactivity, or otherwise refreshes lastEventTime. It
 * then takes the next sequence number. The client provider is called on every invocation, outside
 * the lock.
 */
package events

import app.analytics.CommonParameters
import java.util.UUID
import session.SessionManager

internal typealias ClientParametersProvider = () -> ClientParameters

internal object EventParametersFactory {
    fun createEventParameters(
        clientParametersProvider: ClientParametersProvider,
        sessionInfoProvider: SessionManager
    ): CommonParameters {

        val clientParameters = clientParametersProvider()
        // Example: with sessionTimeout 1800000 and lastEventTime 1000, a call at 1801000 starts a
        // new session with a random UUID, while a call at 1800999 only moves lastEventTime
        // forward.
        val (sessionId, sequence, startSessionTime) = synchronized(sessionInfoProvider) {
            if (sessionInfoProvider.sessionId.isEmpty()) {
                sessionInfoProvider.restoreSession()
            } else {
                val now = sessionInfoProvider.clock.now().millis()
                // A new session starts once the timeout has passed since the last activity
                if (sessionInfoProvider.lastEventTime + sessionInfoProvider.sessionTimeout <= now) {
                    sessionInfoProvider.startNewSession(UUID.randomUUID().toString())
                } else {
                    sessionInfoProvider.lastEventTime = sessionInfoProvider.clock.now().millis()
                }
            }
            // Read under the same lock, so the sequence and start time belong to this session.
            Triple(sessionInfoProvider.sessionId, sessionInfoProvider.sequence.incrementAndGet(), sessionInfoProvider.startSessionTime)
        }

        return CommonParameters(
            ssoId = clientParameters.appName,
            sessionStartTime = startSessionTime,
            sessionId = sessionId,
            client = clientParameters.client,
            clientVersion = clientParameters.clientVersion,
            deviceId = clientParameters.deviceId,
            sequence = sequence,
            clientBundle = clientParameters.clientBundle
        )
    }
}
