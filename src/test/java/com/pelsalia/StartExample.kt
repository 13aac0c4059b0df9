/*
 * Drives the app from a JVM test as a command-line tool. Every path through run() ends by counting
 * down one latch, settled, and the main looper is idled until that happens or ten seconds pass.
 * Module calls go through reflection on @ReactMethod methods, with JSON arguments converted to the
 * type each parameter declares. After an optional extra wait and a join on pending background
 * coroutines, it prints what reached the device, the chosen log tags and the events emitted to
 * JavaScript.
 */
package com.pelsalia

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.os.Vibrator
import android.util.Log
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONArray
import org.json.JSONObject
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import cloud.mindbox.mobile_sdk.Mindbox
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The start command: starts the app as Android would (MainApplication, then MainActivity) and does
 * the JavaScript side's part. `-Dcall=Module.method -Dargs='[json…]'` calls one module method with
 * those arguments and a trailing promise or callback, then prints what it got and every event
 * emitted to JavaScript; `-Dwait=seconds` keeps the app running for background delivery. Without
 * `-Dcall` it prints the modules and their methods. `activity.onNewIntent [extras]`,
 * `service.onNewToken [token]` and `service.onMessageReceived [data]` play Android's part instead.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
  @Test
  fun run() {
    // -Dlaunch='{json extras}' starts the activity from a push, as a tap on it would.
    val launchExtras = jsonToValue(JSONObject(System.getProperty("launch") ?: "{}")) as Map<*, *>
    // setup() takes the activity through create, start and resume before anything is called.
    val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).putExtras(toBundle(launchExtras))).setup()
    val activity = controller.get()
    val context = activity.reactContext
    val call = System.getProperty("call").orEmpty()
    if (call.isEmpty()) {
      // With no call requested, only the module list is printed and the main looper is never
      // idled.
      for ((name, module) in context.nativeModules) {
        println("$name: " + reactMethods(module).joinToString { it.name })
      }
      return
    }
    // limit = 2 splits only at the first dot: A.b.c gives module A and method b.c. With no dot,
    // destructuring throws IndexOutOfBoundsException.
    val (moduleName, methodName) = call.split('.', limit = 2)
    val args = jsonToValue(JSONArray(System.getProperty("args") ?: "[]")) as List<*>
    // Released once the call settles; further countDown calls after zero do nothing.
    val settled = CountDownLatch(1)
    // These two names are handled before module lookup, so they never reach nativeModules.
    if (moduleName == "activity" || moduleName == "service") {
      // Android's part: a new intent for the activity, a token or a push for the messaging service.
      val extras = toBundle(args.getOrNull(0) as? Map<*, *> ?: emptyMap<String, Any>())
      when (methodName) {
        "onNewIntent" -> controller.newIntent(Intent().putExtras(extras))
        "onNewToken" -> Robolectric.setupService(ZeusFirebaseMessagingService::class.java).onNewToken(args[0] as String)
        "onMessageReceived" -> Robolectric.setupService(ZeusFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(extras))
      }
      // An unknown method name here does nothing, yet the latch is still released.
      settled.countDown()
    } else if (methodName == "getConstants") {
      val module = context.nativeModules.getValue(moduleName)
      // getConstants is found among public methods and printed as returned, with no promise
      // involved.
      println("constants: " + module.javaClass.getMethod("getConstants").invoke(module))
      settled.countDown()
    } else {
      val module = context.nativeModules.getValue(moduleName)
      // single() throws when the name matches no method or several, so overloaded methods can't be
      // called this way.
      val method = reactMethods(module).single { it.name == methodName }
      // Arguments are positional: parameter i reads args[i], and a Promise or Callback slot takes
      // no JSON value but keeps its index. For method(name: String, promise: Promise), the args
      // ["x"] give "x" and a PrintingPromise.
      val values = method.parameterTypes.mapIndexed { i, type ->
        when (type) {
          Promise::class.java -> PrintingPromise(settled)
          // The callback prints its arguments and releases the latch each time it is invoked.
          Callback::class.java -> Callback { result -> println("callback: " + result.toList()); settled.countDown() }
          ReadableMap::class.java -> JavaOnlyMap(args[i] as Map<String, *>)
          ReadableArray::class.java -> JavaOnlyArray(args[i] as List<*>)
          // Int::class.java is the primitive int, so a JSON number arriving as Integer, Long or
          // Double is converted to fit.
          Int::class.java -> (args[i] as Number).toInt()
          Double::class.java -> (args[i] as Number).toDouble()
          else -> args[i]
        }
      }
      // declaredMethods includes non-public methods, so access is opened before invoking.
      method.isAccessible = true
      method.invoke(module, *values.toTypedArray())
      // The user's part: -Dgrant=true grants a permission that the call asked for, else it is denied.
      shadowOf(activity).lastRequestedPermission?.let { request ->
        val result = if (System.getProperty("grant") == "true") PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Only the most recent request is answered, with the same result for every permission it
        // named.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
      }
      // Without a Promise or Callback, nothing else would release the latch, so it is released
      // here.
      if (values.none { it is Promise || it is Callback }) settled.countDown()
    }
    // The main thread runs queued work while waiting, as the app's looper would.
    val deadline = System.currentTimeMillis() + 10_000
    // Reaching the deadline only ends the wait: the output is still printed, and nothing fails.
    while (!settled.await(50, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle()
    }
    // -Dwait=seconds keeps the app running so background delivery (Statist) can happen.
    val running = System.currentTimeMillis() + 1000L * (System.getProperty("wait")?.toLong() ?: 0L)
    while (System.currentTimeMillis() < running) {
      // Sleeping and idling in turn lets background threads post work, which the main looper then
      // runs.
      Thread.sleep(50)
      shadowOf(Looper.getMainLooper()).idle()
    }
    // One last idle runs anything posted during the final sleep.
    shadowOf(Looper.getMainLooper()).idle()
    // Work that the call launched in the background (Mindbox) finishes before the output.
    runBlocking { Mindbox.coroutineScope.coroutineContext.job.children.toList().joinAll() }
    // What reached the device: the vibrator, the notification channels.
    val vibrator = shadowOf(activity.getSystemService(Vibrator::class.java))
    // The waveform is printed only if the vibrator is still running at this point.
    if (vibrator.isVibrating) println("vibrator: waveform ${vibrator.pattern.toList()}")
    activity.getSystemService(NotificationManager::class.java)!!.notificationChannels.forEach {
      println("notification channel: ${it.id} ${it.name} importance ${it.importance}")
    }
    // Log levels are ordered integers, so >= INFO keeps INFO, WARN, ERROR and ASSERT entries.
    ShadowLog.getLogs().filter { it.type >= Log.INFO && it.tag in shownLogTags }.forEach { println("log ${it.tag}: ${it.msg}") }
    // Iterating while holding the list's monitor keeps writers that also synchronize on it from
    // changing it mid-loop.
    synchronized(context.emittedEvents) {
      context.emittedEvents.forEach { (name, data) -> println("emitted to JS: $name $data") }
    }
  }

  private val shownLogTags = setOf("Mindbox", "AppsFlyer", "MyTracker", "Statist")

  private fun reactMethods(module: NativeModule) =
    module.javaClass.declaredMethods.filter { it.isAnnotationPresent(ReactMethod::class.java) }.sortedBy { it.name }

  /**
   * Every value is stored as a string through toString: 5 becomes "5" and null becomes "null".
   * Keys must be strings, or the cast throws.
   */
  private fun toBundle(values: Map<*, *>) = Bundle().apply { values.forEach { (k, v) -> putString(k as String, v.toString()) } }

  /**
   * Converts org.json trees to Kotlin maps and lists recursively; JSONObject.NULL becomes null,
   * and numbers, strings and booleans pass through unchanged.
   */
  private fun jsonToValue(json: Any?): Any? = when (json) {
    is JSONObject -> json.keys().asSequence().associateWith { jsonToValue(json.get(it)) }
    is JSONArray -> (0 until json.length()).map { jsonToValue(json.get(it)) }
    JSONObject.NULL -> null
    else -> json
  }

  /**
   * Every resolve or reject prints one line and releases the latch, so the waiting loop in run()
   * ends at the first settlement.
   */
  private class PrintingPromise(val settled: CountDownLatch) : Promise {
    override fun resolve(value: Any?) = println("resolved: $value").also { settled.countDown() }

    override fun reject(code: String?, message: String?) = println("rejected: $code $message").also { settled.countDown() }

    override fun reject(code: String?, throwable: Throwable?) = println("rejected: $code $throwable").also { settled.countDown() }

    override fun reject(throwable: Throwable) = println("rejected: $throwable").also { settled.countDown() }
  }
}
