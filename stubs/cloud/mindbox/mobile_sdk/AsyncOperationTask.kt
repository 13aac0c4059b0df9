// Stand-in for the Mindbox SDK's executeAsyncOperation coroutine body (not served).
package cloud.mindbox.mobile_sdk

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class AsyncOperationTask(
  private val context: Context,
  private val operationSystemName: String,
  private val operationBodyJson: String,
  completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) =
    Mindbox.executeAsyncOperation(context, operationSystemName, operationBodyJson)
}
