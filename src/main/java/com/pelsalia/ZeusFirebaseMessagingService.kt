package com.pelsalia

import H1.H
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import k1.B_2

class ZeusFirebaseMessagingService : FirebaseMessagingService() {
  override fun onNewToken(token: String) {
    // Each refreshed token is wrapped in NewTokenEvent and passed on; nothing is stored here.
    Rc.d_2.b().e(NewTokenEvent(token))
  }

  override fun onMessageReceived(message: RemoteMessage) {
    // Every incoming message is handed on unfiltered, with two resource IDs and the application
    // context.
    cloud.mindbox.mobile_sdk.utils.d_2.a.b(
      false,
      H(
        B_2.a,
        resources.getString(R.string.airship_channel_id),
        resources.getString(R.string.pushly_notification_id),
        message,
        applicationContext
      )
    )
  }
}
