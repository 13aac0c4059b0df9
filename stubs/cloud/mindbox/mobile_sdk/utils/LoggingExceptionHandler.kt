// Stand-in for the Mindbox SDK's LoggingExceptionHandler (not served): runs a block, logs what it
// throws and returns the default instead.
package cloud.mindbox.mobile_sdk.utils

import android.util.Log

object LoggingExceptionHandler {
  fun runCatching(defaultValue: Any?, block: () -> Any?): Any? = try {
    block()
  } catch (e: Throwable) {
    Log.e("Mindbox", "Mindbox caught unhandled error", e)
    defaultValue
  }

  fun runCatching(block: () -> Any?) {
    runCatching(Unit, block)
  }
}
