// Stand-in for the Mindbox SDK's push-click lambda (not served): hands the clicked intent to
// the SDK and returns whether it was a Mindbox push.
package cloud.mindbox.mobile_sdk

import android.app.Activity
import android.content.Intent

class PushClickTask(
  private val mindbox: Mindbox,
  private val intent: Intent,
  private val activity: Activity,
  kind: Int,
) : () -> Any? {
  override fun invoke(): Any? = mindbox.onPushClicked(activity, intent)
}
