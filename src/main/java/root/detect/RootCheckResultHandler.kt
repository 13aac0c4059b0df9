/*
 * Turns root-check output into a verdict for a RootDetector, chosen by kind: kind 0 reports
 * whether the threat list is non-empty, and any other kind stores a Boolean on the detector.
 */
package root.detect

import logging.FrontLogs

import kotlin.jvm.internal.Lambda

class RootCheckResultHandler(val detector: RootDetector, val kind: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {

    override operator fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val list = input as List<*>
                val rooted = list.isNotEmpty()

                // Report parameters are built only for a positive result while no verdict is
                // stored yet.
                if (detector.rooted == null && rooted) {
                    // Payload of the root detection report
                    val level = FrontLogs.level
                    val extras: Map<String, Any>? = mapOf("rootChecks" to list)
                    val params = HashMap<String, Any>()
                    if (extras != null) {
                        params.putAll(extras)
                    }
                    params["system"] = "front-logs"
                }

                return rooted
            }
            else -> {
                val result = input as Boolean?
                with(detector) {
                    // A true verdict is never overwritten; null or false can be replaced.
                    if (rooted != true) {
                        rooted = result
                    }
                }

                return Unit
            }
        }
    }
}
