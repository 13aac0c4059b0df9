/*
 * Shared helpers for the Robolectric tests. One starts MainActivity through Robolectric's setup
 * (create, start, resume) and returns its React context, from which native modules are looked up
 * by their JavaScript name. RecordingPromise captures how a bridge call settles. The Statist test
 * server listens on a loopback port and publishes its URL as the statist.baseUrl system property,
 * so a client that reads the property afterwards talks to it. For asynchronous work, awaitUntil
 * polls while pumping the main looper, and offMainThread runs a block on a fresh thread and
 * rethrows any failure.
 */
package com.pelsalia

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.robolectric.Robolectric

/** Starts the app as Android does and returns the running React context. */
fun startApp(): ReactApplicationContext =
  Robolectric.buildActivity(MainActivity::class.java).setup().get().reactContext

/** A module of the running app by its JavaScript name. */
inline fun <reified T> ReactApplicationContext.module(name: String): T = nativeModules.getValue(name) as T

/** A promise as JavaScript holds it: what it settled with. */
class RecordingPromise : Promise {
  var settled = false
  var value: Any? = null
  var rejectCode: String? = null
  var error: Throwable? = null

  override fun resolve(value: Any?) = settle { this.value = value }

  override fun reject(code: String?, message: String?) = settle { rejectCode = code }

  override fun reject(code: String?, throwable: Throwable?) = settle { rejectCode = code; error = throwable }

  override fun reject(throwable: Throwable) = settle { error = throwable }

  private fun settle(block: () -> Unit) {
    // A second resolve or reject fails the test with IllegalStateException instead of overwriting
    // the first outcome.
    check(!settled) { "settled twice" }
    settled = true
    block()
  }
}

/** A Statist server stand-in on a free loopback port, which the app's client is pointed at. */
fun startStatistServer(): statist.StatistServer =
  statist.StatistServer().start().also { System.setProperty("statist.baseUrl", "http://127.0.0.1:${it.port}/") }

/** Waits, running the main thread's work, until [done] holds or ten seconds pass. */
fun awaitUntil(done: () -> Boolean): Boolean {
  val deadline = System.currentTimeMillis() + 10_000
  while (!done() && System.currentTimeMillis() < deadline) {
    Thread.sleep(50)
    // The test itself runs on the main thread, so work posted there runs only when the looper is
    // idled here.
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
  }
  // Checked once more so that a condition met during the last idle still counts.
  return done()
}

/** Runs [block] off the main thread, as the client's storage requires, and returns its result. */
fun <T> offMainThread(block: () -> T): T {
  var result: Result<T>? = null
  // join makes the thread's write to result visible here, and runCatching carries any exception
  // back so that getOrThrow rethrows it on the caller's thread.
  kotlin.concurrent.thread { result = runCatching(block) }.join()
  return result!!.getOrThrow()
}
