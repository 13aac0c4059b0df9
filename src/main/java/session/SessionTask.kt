package session

import java.util.UUID

/**
 * Runnable that performs a session maintenance task for [SessionManager].
 *
 * @param type Task type: [TYPE_PERSIST] stores the session;
 *   any other value refreshes the last event time, or starts a new session if the current one expired.
 */
class SessionTask(private val sessionManager: SessionManager, private val type: Int) :
    Runnable {
        override fun run() {
            if (type == TYPE_PERSIST) {
                sessionManager.persistSession()
            } else {
                val currentTime = sessionManager.clock.now().millis()
                // The session stays active strictly within the timeout. Exactly at lastEventTime +
                // sessionTimeout it counts as expired, as in restoreSession.
                if (currentTime < sessionManager.lastEventTime + sessionManager.sessionTimeout) {
                    sessionManager.lastEventTime = currentTime
                } else {
                    // startNewSession also resets the sequence and persists the new session.
                    sessionManager.startNewSession(UUID.randomUUID().toString())
                }
            }
        }

    companion object {
        /**
         * Any type other than 0 runs the refresh/expiry branch.
         */
        private val TYPE_PERSIST = 0
    }
}
