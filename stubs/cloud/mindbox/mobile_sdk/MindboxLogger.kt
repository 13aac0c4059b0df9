// Stand-in for the Mindbox SDK's logger (not served; also called logInfo, logWarning, SdkLogger).
package cloud.mindbox.mobile_sdk

import android.util.Log

object MindboxLogger {
  fun i(parent: Any, message: String) {
    Log.i("Mindbox", message)
  }

  fun w(parent: Any, message: String, error: Throwable? = null) {
    Log.w("Mindbox", message, error)
  }
}
