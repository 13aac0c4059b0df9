/*
 * Only resume and pause matter here. Each posts a SessionTask to the manager's session thread,
 * type 1 for resume and 0 for pause, and the other callbacks are empty. The task therefore runs
 * later, not inside the activity callback.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import session.SessionManager
import session.SessionTask

/**
 * Keeps the session alive while activities are in use: a resumed activity refreshes it (or starts
 * a new one once it expired), a paused one stores it.
 */
class SessionLifecycleCallbacks(private val manager: SessionManager) : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) = post(1)

    override fun onActivityPaused(activity: Activity) = post(0)

    /**
     * Each call posts its own task to sessionUpdateThread.
     */
    private fun post(type: Int) = manager.sessionUpdateThread.post {
        // Locking on the manager keeps the task from running at the same time as other code that
        // synchronizes on it.
        synchronized(manager) { SessionTask(manager, type).run() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
