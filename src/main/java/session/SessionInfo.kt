package session

/**
 * Immutable snapshot of the persisted session state.
 *
 * @param sessionId Current session identifier.
 * @param startSessionTime Time when the session was started.
 * @param sequence Event sequence number within the session.
 * @param lastEventTime Time of the most recent event.
 */
data class SessionInfo(
    val sessionId: String,
    val startSessionTime: Long,
    val sequence: Long,
    val lastEventTime: Long
)
