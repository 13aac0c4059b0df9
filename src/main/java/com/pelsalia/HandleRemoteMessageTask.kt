/*
 * Wraps one push-handling call as a no-argument function, so it can be passed around and run
 * later; invoking it forwards the stored message, context and channel to Mindbox and returns
 * whatever Mindbox returns.
 */
package com.pelsalia

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import cloud.mindbox.mobile_sdk.Mindbox

/**
 * Hands an incoming push to Mindbox for display in the given channel, opening MainActivity when
 * tapped.
 */
class HandleRemoteMessageTask(
    private val mindbox: Mindbox,
    private val channelId: String,
    private val channelName: String,
    private val message: RemoteMessage,
    private val context: Context,
) : () -> Any? {
    override fun invoke(): Any? =
        mindbox.handleRemoteMessage(context, message, channelId, channelName, MainActivity::class.java)
}
