// Stand-in for Firebase Messaging (not served): one instance per app, whose token is generated
// once and kept; f is the executor that looks it up, a() the blocking lookup.
package com.google.firebase.messaging

import com.google.firebase.FirebaseApp
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class FirebaseMessaging private constructor(val app: FirebaseApp) {
  @JvmField
  val f: Executor = Executors.newSingleThreadExecutor()
  private var token: String? = null

  @Synchronized
  fun a(): String? = token ?: UUID.randomUUID().toString().replace("-", "").also { token = it }

  companion object {
    /** Read before the instance lookup; the lookup table of instances. */
    @JvmField
    val l = HashMap<FirebaseApp, FirebaseMessaging>()

    @JvmStatic
    fun getInstance(app: FirebaseApp): FirebaseMessaging = synchronized(l) { l.getOrPut(app) { FirebaseMessaging(app) } }
  }
}
