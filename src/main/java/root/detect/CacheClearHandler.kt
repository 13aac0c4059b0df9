package root.detect

import ea.a_2
import ea.c_2
import logging.FrontLogs

/**
 * Completion and error callbacks for the detector's pending task.
 */
class CacheClearHandler(val detector: RootDetector) : c_2, a_2 {

    override fun run() {
        // Clears the stored task reference once the task finishes.
        detector.pendingTask = null
    }

    /**
     * Any error yields an empty list, so callers see no threats. A non-Throwable argument throws
     * ClassCastException.
     */
    override fun apply_2(error: Any?): Any {
        val throwable = error as Throwable

        val level = FrontLogs.level
        HashMap<String, String>().put("system", "front-logs")

        return emptyList<Any>()
    }
}
