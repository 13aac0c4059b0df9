/*
 * Exercises ZeusFirebase and ZeusFirebaseMessagingService in a started app. It covers event-bus
 * subscription and its removal, the notification permission flow, notification channels, launch
 * and new-intent push payloads, the messaging token and incoming pushes. Each of these ends in the
 * Mindbox object's records or in events emitted to JavaScript. The activity controller is kept,
 * not just the context, so a test can answer permission requests on that same activity and hand it
 * new intents. Emitted events are read from context.emittedEvents as name and payload pairs.
 */
package com.pelsalia

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import bus.EventBus
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReadableMap
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import cloud.mindbox.mobile_sdk.Mindbox

@RunWith(RobolectricTestRunner::class)
class ZeusFirebaseModuleTest {
  private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val activity = controller.get()
  private val context = activity.reactContext
  private val module = context.module<ZeusFirebaseModule>("ZeusFirebase")

  /**
   * Drives one permission round trip. The module requests POST_NOTIFICATIONS, the rationale flag
   * is set, the result is delivered to the activity as the system would deliver it, and the
   * returned promise holds the module's answer.
   */
  private fun answerPermission(granted: Boolean, rationale: Boolean): RecordingPromise {
    val promise = RecordingPromise()
    module.requestPermissions(promise)
    val request = shadowOf(activity).lastRequestedPermission
    // Set after the request and before the result, so the module sees it while handling the
    // answer. The tests expect granted to give granted, a denial with rationale to give denied,
    // and a denial without it to give never_ask_again.
    shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(ZeusFirebaseModule.POST_NOTIFICATIONS, rationale)
    val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    // As the system answers: the pending request ends, then the activity hears the result.
    ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
    // The request code comes from the shadow's last request, so the module recognises it as its
    // own; the one result matches the one permission requested.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    return promise
  }

  @Test
  fun constructionSubscribesTheTokenHandlerOnTheBus() {
    // The scan found the one handler, cached it for later instances, and gave its state back to the pool.
    assertEquals(listOf("handleToken"), bus.SubscriberMethodCache.methodCache[ZeusFirebaseModule::class.java]!!.map { it.method.name })
    assertTrue(bus.SubscriberMethodCache.findStatePool.any { it != null })
    // Posting a TokenEvent on the default bus reaches handleToken, which is expected to emit
    // onNewToken with the token in a map.
    EventBus.getDefault().post(TokenEvent("t-0"))
    // The payload is compared through toString, so the test does not depend on the map type the
    // bridge uses.
    assertEquals("ZeusFirebase.onNewToken" to "{token=t-0}", context.emittedEvents.last().let { it.first to it.second.toString() })
  }

  @Test
  fun aDestroyedModuleNoLongerHearsTheBus() {
    // Destroying the module is expected to unregister it from the bus, so the next post reaches no
    // handler of this module.
    module.onCatalystInstanceDestroy()
    EventBus.getDefault().post(TokenEvent("t-1"))
    assertTrue(context.emittedEvents.none { it.first == "ZeusFirebase.onNewToken" })
  }

  @Test
  fun permissionsAreCheckedRequestedAndAnswered() {
    val check = RecordingPromise().also { module.checkPermissions(it) }
    // Before any grant, the check resolves false.
    assertEquals(false, check.value)
    assertEquals("granted", answerPermission(granted = true, rationale = false).value)
    assertEquals("denied", answerPermission(granted = false, rationale = true).value)
    assertEquals("never_ask_again", answerPermission(granted = false, rationale = false).value)
    // Request code 99 is not the module's, so it returns false and does not take the result.
    assertFalse(module.onRequestPermissionsResult(99, arrayOf(ZeusFirebaseModule.POST_NOTIFICATIONS), intArrayOf(0)))
    context.currentActivity = null
    // With no current activity, asking for the rationale rejects with this code.
    assertEquals("ZeusFirebase_invalid_activity", RecordingPromise().also { module.shouldShowRequestPermissionRationale(it) }.rejectCode)
  }

  @Test
  fun channelsAreCreatedWithClampedImportanceAndInvalidEntriesSkipped() {
    // The four entries are: importance 9, which is above the highest level; the string high; an
    // empty channel id; and a value that is not a map.
    val channels = JavaOnlyArray(
      listOf(
        mapOf("channelId" to "news", "name" to "News", "importance" to 9),
        mapOf("channelId" to "chat", "name" to "Chat", "importance" to "high"),
        mapOf("channelId" to "", "name" to "Empty"),
        "not a map",
      )
    )
    val promise = RecordingPromise().also { module.createNotificationChannels(channels, it) }
    // The call resolves without error even though two of the entries are invalid.
    assertTrue(promise.settled && promise.error == null)
    val manager = context.getSystemService(NotificationManager::class.java)!!
    // Only the two valid entries become channels; the ids are sorted because the manager's order
    // is not relied on.
    assertEquals(listOf("chat", "news"), manager.notificationChannels.map { it.id }.sorted())
    // 9 is clamped down to IMPORTANCE_MAX.
    assertEquals(NotificationManager.IMPORTANCE_MAX, manager.getNotificationChannel("news").importance)
    // The string high maps to IMPORTANCE_HIGH.
    assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("chat").importance)
  }

  @Test
  fun theLaunchPushIsHandedOnAndOnlyPushIntentsCarryAPayload() {
    // The intent of a plain start carries no push extras, so there is no initial notification.
    assertNull(RecordingPromise().also { module.getInitialNotification(it) }.value)
    // uniq_push_key marks a Mindbox push, and push_payload is JSON holding newsletterId.
    activity.intent = Intent().putExtra("uniq_push_key", "k1").putExtra("push_payload", "{\"newsletterId\":\"n1\"}")
    val payload = RecordingPromise().also { module.getInitialNotification(it) }.value as ReadableMap
    assertEquals("k1", payload.getMap("data").getString("uniq_push_key"))
    // The click is also reported to Mindbox, keyed by uniq_push_key.
    assertTrue("k1" in Mindbox.clickedPushes)
    // newsletterId is expected to reach AppsFlyer under the key newslettersId; note the different
    // spelling of the two keys.
    assertEquals("n1", com.appsflyer.AppsFlyerLib.getInstance().loggedEvents.last().second!!["newslettersId"])
    assertNull(PushNotificationHelper.buildPushPayload(Intent().putExtra("other", "x")))
    // google.message_id alone is enough to turn an intent into a push with a payload.
    assertTrue(PushNotificationHelper.buildPushPayload(Intent().putExtra("google.message_id", "m")) != null)
  }

  @Test
  fun theMessagingTokenIsGeneratedOnceAndResolved() {
    val first = RecordingPromise().also { module.getMessagingToken(it) }
    val second = RecordingPromise().also { module.getMessagingToken(it) }
    // Both calls are made before either resolves, and awaitUntil pumps the main looper until both
    // settle.
    assertTrue(awaitUntil { first.settled && second.settled })
    assertTrue((first.value as String).isNotEmpty())
    // Both callers receive the same token.
    assertEquals(first.value, second.value)
  }

  @Test
  fun aNewTokenReachesMindboxAndJavaScript() {
    Robolectric.setupService(ZeusFirebaseMessagingService::class.java).onNewToken("t-1")
    // The Mindbox scope runs on Dispatchers.IO, so its child jobs are joined before its records
    // are read.
    runBlocking { Mindbox.coroutineScope.coroutineContext.job.children.toList().joinAll() }
    assertTrue("t-1" in Mindbox.pushTokens)
    // The same new token is also emitted to JavaScript.
    assertEquals("ZeusFirebase.onNewToken", context.emittedEvents.last().first)
  }

  @Test
  fun aNewPushIntentIsEmittedAndOtherIntentsAreIgnored() {
    controller.newIntent(Intent().putExtra("other", "x"))
    // An intent without push extras emits nothing.
    assertTrue(context.emittedEvents.isEmpty())
    controller.newIntent(Intent().putExtra("google.message_id", "m2"))
    // single() also checks that the push intent emitted exactly one event.
    val (name, data) = context.emittedEvents.single()
    assertEquals("ZeusFirebase.onNotificationOpened", name)
    assertEquals("m2", (data as ReadableMap).getMap("data").getString("google.message_id"))
  }

  @Test
  fun anIncomingPushGoesToMindboxWithTheAppsChannel() {
    // uniqueKey is what makes handleRemoteMessage take the message as a Mindbox push.
    val message = RemoteMessage(Bundle().apply { putString("uniqueKey", "u1"); putString("google.message_id", "m3") })
    Robolectric.setupService(ZeusFirebaseMessagingService::class.java).onMessageReceived(message)
    val received = Mindbox.receivedMessages.last()
    // The service hands Mindbox the app's channel id journal_push and the channel name Journal.
    assertEquals(listOf("u1", "journal_push", "Journal"), listOf(received["uniqueKey"], received["channelId"], received["channelName"]))
  }
}
