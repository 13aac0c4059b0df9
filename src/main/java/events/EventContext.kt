/*
 * Pairs a client-parameter provider with a session manager and lists three parameter keys marked
 * reserved.
 */
package events

import session.SessionManager

internal class EventContext(
    val clientParametersProvider: () -> ClientParameters,
    val sessionInfoProvider: SessionManager
) {
    companion object {
        val reservedKeys = setOf(
            "_project",
            "requiresProjectParameters",
            "_codegenVersion",
        )
    }
}
