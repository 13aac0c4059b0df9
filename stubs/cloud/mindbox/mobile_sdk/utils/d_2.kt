// Stand-in for the Mindbox SDK's LoggingExceptionHandler (not served): runs a block, logs what it
// throws and returns the default instead.
package cloud.mindbox.mobile_sdk.utils

import android.util.Log

class d_2 private constructor() {
  fun b(default: Any?, block: () -> Any?): Any? = try {
    block()
  } catch (e: Throwable) {
    Log.e("Mindbox", "Mindbox caught unhandled error", e)
    default
  }

  fun d(block: () -> Any?) {
    b(Unit, block)
  }

  companion object {
    @JvmField
    val a = d_2()
  }
}
