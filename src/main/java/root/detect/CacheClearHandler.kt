/*
 * Acts as an RxJava completion action that clears the detector's pending task, and as an error
 * mapper that turns any Throwable into an empty list.
 */
package root.detect

import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Function
import logging.FrontLogs

class CacheClearHandler(val detector: RootDetector) : Action, Function<Throwable, Any> {

    override fun run() {
        detector.pendingTask = null
    }

    override fun apply(error: Throwable): Any {
        val throwable = error as Throwable

        val level = FrontLogs.level
        HashMap<String, String>().put("system", "front-logs")

        return emptyList<Any>()
    }
}
