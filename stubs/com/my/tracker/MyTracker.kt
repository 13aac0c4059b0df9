// Stand-in for the MyTracker SDK (not served): records the events and the user id it is given.
package com.my.tracker

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

object MyTracker {
  val trackedEvents = CopyOnWriteArrayList<Pair<String, Map<String, String>?>>()
  private val trackerParams = MyTrackerParams()

  @JvmStatic
  fun trackEvent(name: String) = trackEvent(name, null)

  @JvmStatic
  fun trackEvent(name: String, eventParams: Map<String, String>?) {
    trackedEvents.add(name to eventParams)
    Log.i("MyTracker", "event $name $eventParams")
  }

  @JvmStatic
  fun getTrackerParams() = trackerParams

  class MyTrackerParams {
    var customUserId: String? = null
      set(value) {
        field = value
        Log.i("MyTracker", "custom user id $value")
      }
  }
}
