/*
 * Posted tasks run in posting order on a single thread named statist-session.
 */
package session

import java.util.concurrent.Executors

/** Runs the session's maintenance tasks one after another, off the main thread. */
class SessionUpdateThread {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "statist-session") }

    fun post(task: Runnable) = executor.execute(task)
}
