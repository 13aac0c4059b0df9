// Stand-in for Firebase Messaging (not served): one instance per app, whose token is generated
// once and kept; initExecutor looks it up, blockingGetToken() is the lookup.
package com.google.firebase.messaging

import com.google.firebase.FirebaseApp
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class FirebaseMessaging private constructor(val app: FirebaseApp) {
  @JvmField
  val initExecutor: Executor = Executors.newSingleThreadExecutor()
  private var token: String? = null

  /**
   * The token is a random local id, made on the first call and then reused, whereas Firebase
   * obtains its token from its servers.
   */
  @Synchronized
  fun blockingGetToken(): String? = token ?: UUID.randomUUID().toString().replace("-", "").also { token = it }

  companion object {
    /** The instance of each app. */
    @JvmField
    val instances = HashMap<FirebaseApp, FirebaseMessaging>()

    @JvmStatic
    fun getInstance(app: FirebaseApp): FirebaseMessaging = synchronized(instances) { instances.getOrPut(app) { FirebaseMessaging(app) } }
  }
}
