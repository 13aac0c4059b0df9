// Stand-in for the Mindbox SDK's facade object (not served; SuspendTask calls it k1.B_2.a). It
// keeps what it is handed (operations, push tokens, clicked and received pushes) and sends nothing
// anywhere.
package cloud.mindbox.mobile_sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.concurrent.CopyOnWriteArrayList

object Mindbox {
  val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  val asyncOperations = CopyOnWriteArrayList<Pair<String, String>>()
  val pushTokens = CopyOnWriteArrayList<String>()
  val clickedPushes = CopyOnWriteArrayList<String>()
  val receivedMessages = CopyOnWriteArrayList<Map<String, Any?>>()

  /** Prepares the SDK's components; the first call ends the first initialisation. */
  fun initialize(context: Context, configuration: Any?) {
    MindboxPreferences.open(context)
    MindboxPreferences.isFirstInitialize = false
  }

  fun executeAsyncOperation(context: Context, operationSystemName: String, operationBodyJson: String) {
    asyncOperations.add(operationSystemName to operationBodyJson)
    MindboxLogger.i(this, "asyncOperation $operationSystemName taken: $operationBodyJson")
  }

  fun updateAppInfo(context: Context, token: String) {
    pushTokens.add(token)
    MindboxLogger.i(this, "push token updated: $token")
  }

  /** Records a click on a Mindbox push; false for an intent that carries none. */
  fun onPushClicked(context: Context, intent: Intent): Boolean {
    val key = intent.getStringExtra("uniq_push_key") ?: return false
    clickedPushes.add(key)
    MindboxLogger.i(this, "push clicked: $key")
    return true
  }

  /** Takes a message for display in the given channel; false when it carries no Mindbox push. */
  fun handleRemoteMessage(
    context: Context,
    message: RemoteMessage,
    channelId: String,
    channelName: String,
    activity: Class<out Activity>,
  ): Boolean {
    val data = message.data
    if (data["uniqueKey"] == null) return false
    receivedMessages.add(data + mapOf("channelId" to channelId, "channelName" to channelName, "activity" to activity.name))
    MindboxLogger.i(this, "push taken for channel $channelId ($channelName): $data")
    return true
  }
}
