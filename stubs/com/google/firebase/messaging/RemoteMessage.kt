// Stand-in for Firebase Messaging's RemoteMessage (not served): a push's data over its bundle.
package com.google.firebase.messaging

import android.os.Bundle

/**
 * The keys from, message_type and collapse_key stay in data here, whereas Firebase leaves them out
 * of getData.
 */
class RemoteMessage(private val bundle: Bundle) {
  /** The push's own key-value pairs, without Firebase's "google." and "gcm." keys. */
  val data: Map<String, String?>
    get() = bundle.keySet().filterNot { it.startsWith("google.") || it.startsWith("gcm.") }
      .associateWith { bundle.get(it)?.toString() }
}
