/*
 * Fetches the messaging token synchronously and hands the outcome to a TaskCompletionSource, which
 * completes the Task that waiters hold. run waits for blockingGetToken to return, so the calling
 * thread is held for the whole lookup.
 */
package app.tasks

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Looks up the messaging token and completes the task with it (kind 24 of the merged
 * TaskRunnable).
 */
class TokenTaskRunnable(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
    @JvmField val payload: Any?,
) : Runnable {

    override fun run() {
        val task = payload as TaskCompletionSource
        val messaging = target as FirebaseMessaging
        try {
            // Any exception completes the task with that exception, so waiters are never
            // left with an unfinished task.
            task.setResult(messaging.blockingGetToken())
        } catch (e: Exception) {
            task.setException(e)
        }
    }
}
