// Stand-in for the Mindbox SDK's updatePushToken coroutine body (not served).
package cloud.mindbox.mobile_sdk

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class UpdatePushTokenTask(
  private val context: Context,
  private val token: String,
  completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = Mindbox.updateAppInfo(context, token)
}
