/*
 * Exercises ZeusStatist.sendEvent, setUserId and setUserProperty against a local Statist server
 * and the AppsFlyer and MyTracker singletons. The server field is initialised before the app
 * field, so the base URL property is already set when the app starts, and @After stops the server
 * after each test. Deliveries to the server are asynchronous and are awaited with awaitUntil,
 * while tracker records are read directly.
 */
package com.pelsalia

import com.facebook.react.bridge.JavaOnlyMap
import com.my.tracker.MyTracker
import com.appsflyer.AppsFlyerLib
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZeusStatistModuleTest {
  private val server = startStatistServer()
  private val module = startApp().module<ZeusStatistModule>("ZeusStatist")

  @After
  fun stopServer() = server.stop()

  /**
   * Wraps params in the bridge map that JavaScript would pass, and returns the promise the call
   * settled.
   */
  private fun send(params: Map<String, Any?>) = RecordingPromise().also { module.sendEvent(JavaOnlyMap(params), it) }

  @Test
  fun sendEventReachesEachNamedTracker() {
    // These tracker singletons are not rebuilt with the app, so their records are cleared first.
    AppsFlyerLib.getInstance().loggedEvents.clear()
    MyTracker.trackedEvents.clear()
    val promise = send(
      mapOf(
        "name" to "article.read", "trackers" to listOf("statist", "appsflyer", "mytracker"),
        "props" to mapOf("id" to 7, "tags" to listOf("b", "a"), "meta" to mapOf("depth" to listOf(1, listOf(2)))),
      )
    )
    // sendEvent resolves true once the event is accepted.
    assertEquals(true, promise.value)
    // Numbers arrive as doubles, arrays and maps decoded all the way down.
    val (name, props) = AppsFlyerLib.getInstance().loggedEvents.single()
    assertEquals("article.read", name)
    // The integer 7 arrives as 7.0.
    assertEquals(7.0, props!!["id"])
    val depth = (props["meta"] as Map<*, *>)["depth"] as Array<*>
    // Nested lists stay arrays at every level: depth [1, [2]] becomes [1.0, [2.0]].
    assertEquals(listOf(1.0, listOf(2.0)), listOf(depth[0], (depth[1] as Array<*>).toList()))
    // MyTracker gets strings: arrays sorted and joined.
    assertEquals("a, b", MyTracker.trackedEvents.single().second!!["tags"])
    // The server is expected to receive exactly one item, named after the event.
    assertTrue(awaitUntil { server.received.isNotEmpty() })
    assertEquals("article.read", server.received.single()["name"]!!.jsonPrimitive.content)
  }

  @Test
  fun sendEventRejectsAMissingNameOrTrackers() {
    // A missing name, an empty name, missing trackers and an empty tracker list must all reject.
    for (params in listOf(
      mapOf("trackers" to listOf("statist")),
      mapOf("name" to "", "trackers" to listOf("statist")),
      mapOf("name" to "e"),
      mapOf("name" to "e", "trackers" to emptyList<String>()),
    )) {
      assertEquals("incorrect_arguments", send(params).rejectCode)
    }
  }

  @Test
  fun setUserIdReachesTheRouterAndTheTrackersAndIgnoresEmptyIds() {
    val promise = RecordingPromise()
    module.setUserId("user-1", promise)
    // An empty id is ignored, so the id from the first call is still in place in the checks below.
    module.setUserId("", RecordingPromise())
    assertEquals(true, promise.value)
    assertEquals("user-1", EventRouter.instance.userId)
    assertEquals("user-1", AppsFlyerLib.getInstance().customerUserId)
    assertEquals("user-1", MyTracker.getTrackerParams().customUserId)
  }

  @Test
  fun setUserPropertyIsStoredAndDeliveredAsAUserPropertiesRequest() {
    val promise = RecordingPromise()
    module.setUserProperty("theme", "dark", promise)
    // Unlike setUserId, this call resolves with null.
    assertTrue(promise.settled && promise.value == null)
    assertTrue(awaitUntil { server.received.isNotEmpty() })
    val item = server.received.single()
    assertEquals("userProperties", item["kind"]!!.jsonPrimitive.content)
    // The request names the property tjournal.userProperties.
    assertEquals("tjournal.userProperties", item["userProperty"]!!.jsonPrimitive.content)
    // The value sits under $set in userProperties, keyed by the property name.
    assertEquals("dark", item["userProperties"]!!.jsonObject["\$set"]!!.jsonObject["theme"]!!.jsonPrimitive.content)
    // No A/B groups are sent: ABGroups is an empty object.
    assertEquals(0, item["ABGroups"]!!.jsonObject.size)
  }
}
