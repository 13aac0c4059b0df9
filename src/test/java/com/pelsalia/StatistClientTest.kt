/*
 * Runs the app under Robolectric against a local Statist server and checks the client end to end.
 * Events routed to Statist are stored, sent as JSON and deleted once accepted. Failed sends keep
 * the items and double the backoff up to a cap. Leaving the foreground sends at once, and backoff
 * timers start only in the foreground. Smaller tests cover routing, the mapper's alias keys, the
 * blob codec and session numbering. Each test gets a new instance, and with it a new server and
 * activity; the tracker and transport come from the one tracker the app's EventRouter holds.
 */
package com.pelsalia

import analytics.storage.PropertyOperation
import analytics.storage.UserPropertyCodec
import events.EventParametersFactory
import events.kit.lambdas.StatistServiceLambda
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import propertymapping.VersionedMapper
import retrofit2.Response
import routing.StatistRouter
import ru.tinkoff.events.kit.transport.StatistServiceImpl
import statist.StatistServer
import statistevents.AnalyticsEvent
import statistics.StatistTransportHolder
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream

@RunWith(RobolectricTestRunner::class)
class StatistClientTest {
  private var server = startStatistServer()
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val context = activity.get().reactContext
  /**
   * The cast and single() fail the setup unless the service has exactly one tracker, and that
   * tracker must be a StatistTransportHolder.
   */
  private val tracker = (EventRouter.instance.statistService!!.trackersOrSchema as List<*>).single() as StatistTransportHolder
  private val transport = tracker.transport

  @After
  fun stopServer() = server.stop()

  /**
   * Reads up to 100 stored items through offMainThread; these tests expect at most one.
   */
  private fun stored() = offMainThread { transport.storage.queryRecentSendables(100) }

  @Test
  fun anEventForStatistIsStoredAndDeliveredAsJson() {
    // The targets contain statist, so the Statist tracker takes the event.
    EventRouter.instance.logEvent(context, "screen.open", mapOf("screen" to "feed"), arrayOf("statist"))
    assertTrue(awaitUntil { server.received.isNotEmpty() })
    val item = server.received.single()
    assertEquals("event", item["kind"]!!.jsonPrimitive.content)
    assertEquals("statist_project_id", item["project"]!!.jsonPrimitive.content)
    assertEquals("screen.open", item["name"]!!.jsonPrimitive.content)
    assertEquals(JsonObject(mapOf("screen" to kotlinx.serialization.json.JsonPrimitive("feed"))), item["parameters"])
    // Twenty client parameters, and sequence 1 because this is the first event of the session.
    assertEquals(20, item["clientParameters"]!!.jsonObject.size)
    assertEquals("1", item["eventParameters"]!!.jsonObject["sequence"]!!.jsonPrimitive.content)
    // Once the server has accepted the item, it leaves storage.
    assertTrue(awaitUntil { stored().isEmpty() })
  }

  @Test
  fun aFailedDeliveryKeepsTheItemsAndDoublesTheBackoffUpToTheCap() {
    server.status = 500
    EventRouter.instance.logEventWithoutProperties(context, "screen.close", arrayOf("statist"))
    // One failed send doubles the backoff once, from initial to 2 × initial.
    assertTrue(awaitUntil { transport.backoff.current == 2 * transport.backoff.initial })
    assertEquals(1, stored().size)
    // Doubling 120 would give 240, but the result stops at 180, and a second doubling leaves it at
    // 180.
    transport.backoff.current = 120
    StatistServiceImpl.getAndDoubleBackoff(transport)
    assertEquals(180L, transport.backoff.current)
    StatistServiceImpl.getAndDoubleBackoff(transport)
    assertEquals(180L, transport.backoff.current)
    // The next delivery succeeds: the item is removed and the backoff is back at its start.
    server.status = 200
    // Emitting true on the queue subject triggers a send now instead of waiting for the timer.
    transport.eventsQueueSubject.onNext(true)
    assertTrue(awaitUntil { server.received.isNotEmpty() && stored().isEmpty() })
    // A successful send resets the backoff to its initial value.
    assertEquals(transport.backoff.initial, transport.backoff.current)
  }

  @Test
  fun anUnreachableServerKeepsTheItemsUntilALaterTickDeliversThem() {
    // With no server listening, the send fails as a 500 does: the backoff doubles and the item
    // stays.
    server.stop()
    EventRouter.instance.logEventWithoutProperties(context, "offline.event", arrayOf("statist"))
    assertTrue(awaitUntil { transport.backoff.current == 2 * transport.backoff.initial })
    assertEquals(1, stored().size)
    // The new server listens on the port the stopped one used.
    server = StatistServer(server.port).start()
    transport.eventsQueueSubject.onNext(true)
    assertTrue(awaitUntil { server.received.isNotEmpty() && stored().isEmpty() })
  }

  @Test
  fun leavingTheForegroundDeliversStoredItemsAtOnce() {
    server.status = 500
    EventRouter.instance.logEventWithoutProperties(context, "screen.close", arrayOf("statist"))
    assertTrue(awaitUntil { transport.backoff.current == 2 * transport.backoff.initial })
    // The timer now waits the doubled backoff, and stopping clears it: only the stop signal is left.
    server.status = 200
    // Pausing and then stopping the activity moves the app to the background; the stored item is
    // sent without waiting out the doubled backoff.
    activity.pause().stop()
    assertTrue(awaitUntil { server.received.isNotEmpty() && stored().isEmpty() })
  }

  @Test
  fun aBackoffChangeInTheBackgroundStartsNoTimerUntilTheForeground() {
    activity.pause().stop()
    // In the background, a backoff change subscribes no timer: disposables stays empty until
    // start() adds one.
    StatistServiceImpl.getAndDoubleBackoff(transport)
    assertEquals(0, transport.disposables.size())
    activity.start()
    assertEquals(1, transport.disposables.size())
  }

  @Test
  fun statusCodesDecideWhetherItemsCountAsDelivered() {
    // The lambda takes a pair of the sent items and the response. The list is empty here, so only
    // the backoff shows the outcome.
    val onResponse = StatistServiceLambda(transport, 6)
    // 200, 204 and 207 all count as success.
    for (code in listOf(200, 204, 207)) onResponse(emptyList<Any>() to Response.success(code, Unit))
    onResponse(emptyList<Any>() to Response.error<Unit>(400, "".toResponseBody()))
    // A 400 leaves the backoff at its initial value, while the 503 below doubles it.
    assertEquals(transport.backoff.initial, transport.backoff.current)
    onResponse(emptyList<Any>() to Response.error<Unit>(503, "".toResponseBody()))
    assertEquals(2 * transport.backoff.initial, transport.backoff.current)
  }

  @Test
  fun theStatistTrackerTakesEventsForNoTrackerOrForStatist() {
    val router = StatistRouter()
    // Empty targets match any tracker, and a list holding statist among others still matches; a
    // list without it does not.
    assertTrue(router.handle(AnalyticsEvent("e", emptyList<String>(), emptyMap()), tracker))
    assertTrue(router.handle(AnalyticsEvent("e", listOf("appsflyer", "statist"), emptyMap()), tracker))
    assertTrue(!router.handle(AnalyticsEvent("e", listOf("appsflyer"), emptyMap()), tracker))
  }

  @Test
  fun theVersionedMapperDropsInternalKeysAppliesAliasesAndNeedsTheProject() {
    // The __alias_statist_name value renames the event, the params alias maps a to b, and the __
    // keys are dropped, so {a: 1} becomes {b: 1}.
    val event = AnalyticsEvent(
      "raw", listOf("statist"),
      mapOf("__alias_statist_name" to "shown", "__alias_statist_params_name" to mapOf("a" to "b"), "__version" to 2, "a" to 1),
    )
    val mapped = VersionedMapper().transformEvent(event)
    assertEquals("shown", mapped.name)
    assertEquals(mapOf("b" to 1), mapped.properties)
    // The property map has no project entry, so transformProperty throws IllegalArgumentException.
    assertThrows(IllegalArgumentException::class.java) {
      VersionedMapper().transformProperty(mapOf("__alias_statist_value" to "v", "__category" to "default", "__schema" to "s"), "k")
    }
  }

  @Test
  fun theBlobCodecKeepsEachTaggedType() {
    val codec = UserPropertyCodec()
    // Ten values are written in order through one DataOutputStream and read back in the same
    // order.
    val bytes = ByteArrayOutputStream().also { out ->
      DataOutputStream(out).use { data ->
        for (value in listOf<Any?>("s", 1, 2L, 3.5, 4.5f, true, null, PropertyOperation.SET, arrayOf<Any>("x", 7), Any())) codec.writeValue(data, value)
      }
    }.toByteArray()
    DataInputStream(ByteArrayInputStream(bytes)).use { data ->
      assertEquals(listOf<Any?>("s", 1, 2L, 3.5, 4.5f, true, null, "SET"), List(8) { codec.readValue(data) })
      // Inside an array, the Int 7 comes back as 7L.
      assertEquals(listOf<Any?>("x", 7L), (codec.readValue(data) as Array<*>).toList<Any?>())
      // The plain Any() reads back as null.
      assertNull(codec.readValue(data))
    }
  }

  @Test
  fun aSessionCountsItsEventsAndEndsAfterFiveIdleMinutes() {
    val session = transport.sessionInfoProvider
    // Two parameter sets in a row share a session id, and their sequences differ by 1.
    val first = EventParametersFactory.createEventParameters(transport.clientParametersProvider, session)
    val second = EventParametersFactory.createEventParameters(transport.clientParametersProvider, session)
    assertEquals(listOf(first.sequence + 1, first.sessionId), listOf(second.sequence, second.sessionId))
    // Moving the last event time back by one full timeout makes the session look idle that long,
    // so the next parameters start a new session at sequence 1.
    session.lastEventTime -= session.sessionTimeout
    val third = EventParametersFactory.createEventParameters(transport.clientParametersProvider, session)
    assertNotEquals(first.sessionId, third.sessionId)
    assertEquals(1L, third.sequence)
  }
}
