// Stand-in for the AppsFlyer SDK (not served): records the events and the user id it is given.
package com.appsflyer

import android.content.Context
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

class AppsFlyerLib private constructor() {
  val loggedEvents = CopyOnWriteArrayList<Pair<String, Map<String, Any>?>>()
  var customerUserId: String? = null
    private set

  /**
   * Events are only kept in loggedEvents and written to the log here, whereas the AppsFlyer SDK
   * sends them to its servers.
   */
  fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?) {
    loggedEvents.add(eventName to eventValues)
    Log.i("AppsFlyer", "event $eventName ${eventValues?.mapValues { (it.value as? Array<*>)?.toList() ?: it.value }}")
  }

  fun setCustomerUserId(id: String) {
    customerUserId = id
    Log.i("AppsFlyer", "customer user id $id")
  }

  companion object {
    private val instance = AppsFlyerLib()

    @JvmStatic
    fun getInstance() = instance
  }
}
