package H1

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.pelsalia.MainActivity
import sdk.MindboxSdk

/**
 * Hands an incoming push to Mindbox for display in the given channel, opening MainActivity when
 * tapped (the app's lambda, under the shrinker's name).
 */
class H(
    private val mindbox: MindboxSdk,
    private val channelId: String,
    private val channelName: String,
    private val message: RemoteMessage,
    private val context: Context,
) : () -> Any? {
    override fun invoke(): Any? =
        mindbox.handleRemoteMessage(context, message, channelId, channelName, MainActivity::class.java)
}
