/*
 * Relays Firebase Cloud Messaging callbacks. A refreshed push token is posted as a NewTokenEvent
 * on the default EventBus. Each incoming message is handed, with two string resources and the
 * application context, to a HandleRemoteMessageTask run through the Mindbox SDK's
 * LoggingExceptionHandler.
 */
package com.pelsalia

import bus.EventBus
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import cloud.mindbox.mobile_sdk.Mindbox

class ZeusFirebaseMessagingService : FirebaseMessagingService() {
  override fun onNewToken(token: String) {
    EventBus.getDefault().post(NewTokenEvent(token))
  }

  override fun onMessageReceived(message: RemoteMessage) {
    cloud.mindbox.mobile_sdk.utils.LoggingExceptionHandler.runCatching(
      false,
      HandleRemoteMessageTask(
        Mindbox,
        resources.getString(R.string.airship_channel_id),
        resources.getString(R.string.pushly_notification_id),
        message,
        applicationContext
      )
    )
  }
}
