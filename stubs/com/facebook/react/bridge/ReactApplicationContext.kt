// Stand-in for React Native's bridge (not served): the running context. It holds the current
// activity and the native modules, hands activity events to the registered listeners, and keeps
// what the modules emit to JavaScript.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import com.facebook.react.modules.core.DeviceEventManagerModule

class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  var currentActivity: Activity? = null
  val nativeModules = LinkedHashMap<String, NativeModule>()
  val emittedEvents = ArrayList<Pair<String, Any?>>()
  private val activityEventListeners = java.util.concurrent.CopyOnWriteArraySet<ActivityEventListener>()

  fun addActivityEventListener(listener: ActivityEventListener) {
    activityEventListeners.add(listener)
  }

  fun removeActivityEventListener(listener: ActivityEventListener) {
    activityEventListeners.remove(listener)
  }

  fun onNewIntent(intent: Intent) = activityEventListeners.forEach { it.onNewIntent(intent) }

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
    activityEventListeners.forEach { it.onActivityResult(activity, requestCode, resultCode, data) }

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getJSModule(type: Class<T>): T {
    check(type == DeviceEventManagerModule.RCTDeviceEventEmitter::class.java) { "no JS module $type" }
    val emitter = DeviceEventManagerModule.RCTDeviceEventEmitter { name, data ->
      synchronized(emittedEvents) { emittedEvents.add(name to data) }
    }
    return emitter as T
  }
}
