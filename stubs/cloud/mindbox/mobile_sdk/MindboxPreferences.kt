// Stand-in for the Mindbox SDK's preferences (not served), kept in SharedPreferences.
package cloud.mindbox.mobile_sdk

import android.content.Context
import android.content.SharedPreferences

object MindboxPreferences {
  private var preferences: SharedPreferences? = null

  fun open(context: Context) {
    preferences = context.applicationContext.getSharedPreferences("preferences", Context.MODE_PRIVATE)
  }

  /** True until the SDK has been initialised once. */
  var isFirstInitialize: Boolean
    get() = preferences?.getBoolean("isFirstInitialize", true) ?: true
    set(value) {
      preferences?.edit()?.putBoolean("isFirstInitialize", value)?.apply()
    }
}
