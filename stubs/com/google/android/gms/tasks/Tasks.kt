// Stand-in for Play services' Tasks (not served): a task completed through its source, whose
// listeners run on their executors once it completes.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor

class TaskCompletionSource {
  val task = Task()

  fun setResult(result: Any?) = task.complete(result, null)

  fun setException(exception: Exception) = task.complete(null, exception)
}

class Task {
  private var done = false
  private var result: Any? = null
  private var exception: Exception? = null
  val completionQueue = CompletionQueue()

  @Synchronized
  internal fun complete(value: Any?, error: Exception?) {
    check(!done) { "Task is already complete" }
    done = true
    result = value
    exception = error
    notifyIfComplete()
  }

  fun isSuccessful() = done && exception == null

  fun exception() = exception

  /**
   * Returns the stored result even when the task failed or is not complete, whereas Play services
   * throws in both of those cases.
   */
  fun getResult() = result

  /** Runs the queued listeners once the task is complete. */
  fun notifyIfComplete() {
    if (!synchronized(this) { done }) return
    while (true) {
      val listener = completionQueue.listeners.poll() ?: break
      listener.executor.execute { listener.onComplete(this) }
    }
  }

  class CompletionQueue {
    internal val listeners = ConcurrentLinkedQueue<TaskCompletionListener>()

    fun enqueue(listener: TaskCompletionListener) {
      listeners.add(listener)
    }
  }
}

class TaskCompletionListener(val executor: Executor, val onComplete: (Task) -> Unit)

object TaskExecutors {
  /** The main thread. */
  @JvmField
  val MAIN_THREAD = Executor { Handler(Looper.getMainLooper()).post(it) }
}
