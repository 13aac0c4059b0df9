/*
 * Holds helpers for the push notification path shared with React Native code. Channel definitions
 * that arrive as a JS array become Android NotificationChannel objects. A notification click is
 * first handed to the Mindbox SDK and then reported as a clickedPush event through the shared
 * EventRouter. An incoming Intent that carries push extras is turned into a payload map for JS.
 * The companion also exposes fixed VibrationProfile values as static fields for Java callers.
 */
package com.pelsalia

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import cloud.mindbox.mobile_sdk.utils.LoggingExceptionHandler
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import org.json.JSONException
import org.json.JSONObject
import cloud.mindbox.mobile_sdk.Mindbox
import cloud.mindbox.mobile_sdk.PushClickTask
import java.util.ArrayList
import java.util.HashMap

abstract class PushNotificationHelper {
    companion object {
        @JvmField
        val timingProfileShort =
            VibrationProfile(longArrayOf(0, 50), intArrayOf(0,  30), longArrayOf(0, 20))
        @JvmField
        val timingProfileMedium =
            VibrationProfile(longArrayOf(0, 43), intArrayOf(0,  50), longArrayOf(0, 43))
        @JvmField
        val timingProfileLong =
            VibrationProfile(longArrayOf(0, 60), intArrayOf(0,  70), longArrayOf(0, 61))
        @JvmField
        val timingProfileMediumAlt =
            VibrationProfile(longArrayOf(0, 43), intArrayOf(0,  50), longArrayOf(0, 43))
        @JvmField
        val timingProfileShortAlt =
            VibrationProfile(longArrayOf(0, 50), intArrayOf(0,  30), longArrayOf(0, 20))

        @JvmStatic
        fun createNotificationChannels(channelsArray: ReadableArray): ArrayList<NotificationChannel>? {
            val result = ArrayList<NotificationChannel>()
            // Any entry that is not a map, or that lacks a non-empty channelId or name, is skipped
            // without failing the rest of the array.
            for (i in 0 until channelsArray.size()) {
                var channel: NotificationChannel? = null
                if (channelsArray.getType(i) == ReadableType.Map) {
                    val channelInfo = channelsArray.getMap(i)
                    val channelId = channelInfo!!.getString("channelId")
                    val channelName = channelInfo.getString("name")
                    if (channelId != null && channelName != null && channelId.isNotEmpty() && channelName.isNotEmpty()) {
                        // Importance starts at IMPORTANCE_DEFAULT. A numeric value is clamped into
                        // the range IMPORTANCE_NONE to IMPORTANCE_MAX, so 99 becomes
                        // IMPORTANCE_MAX and -5 becomes IMPORTANCE_NONE. A non-numeric value
                        // changes importance only when it is the string "high"; any other string
                        // keeps the default.
                        var importance = NotificationManager.IMPORTANCE_DEFAULT
                        if (channelInfo.hasKey("importance")) {
                            if (channelInfo.getType("importance") == ReadableType.Number) {
                                importance = channelInfo.getInt("importance")
                                if (importance > NotificationManager.IMPORTANCE_MAX) {
                                    importance = NotificationManager.IMPORTANCE_MAX
                                } else if (importance < NotificationManager.IMPORTANCE_NONE) {
                                    importance = NotificationManager.IMPORTANCE_NONE
                                }
                            } else if ("high" == channelInfo.getString("importance")) {
                                importance = NotificationManager.IMPORTANCE_HIGH
                            }
                        }
                        channel = NotificationChannel(channelId, channelName, importance)
                    }
                    if (channel != null) {
                        result.add(channel)
                    }
                }
            }
            // Returns null instead of an empty list when no entry produced a channel, so callers
            // must check for null before using the result.
            return if (result.size <= 0) {
                null
            } else result
        }

        @JvmStatic
        fun handleNotificationClick(activity: Activity, intent: Intent) {
            // Lets the Mindbox SDK handle the click, falling back to false on failure
            val mindbox = Mindbox
            LoggingExceptionHandler.runCatching(false, PushClickTask(mindbox, intent, activity, 10))
            // A click event is logged only when the intent carries uniq_push_key. Its value
            // becomes the event id, and without it nothing is logged at all.
            val uniqPushKey = intent.getStringExtra("uniq_push_key")
            var eventProps: HashMap<String, String>? = null
            if (uniqPushKey != null) {
                val pushPayload = intent.getStringExtra("push_payload")
                eventProps = HashMap()
                eventProps["id"] = uniqPushKey
                if (pushPayload != null) {
                    // newsletterId is read from the push_payload JSON and stored under the key
                    // newslettersId. If the JSON is malformed or the key is missing, getString
                    // throws JSONException, which is swallowed here, so the event is still logged
                    // without that field.
                    try {
                        val jsonObj = JSONObject(pushPayload)
                        eventProps["newslettersId"] =
                            jsonObj.getString("newsletterId")
                    } catch (ex: JSONException) {
                    }
                }
            }
            if (eventProps != null) {
                // The click is sent to all three trackers, so for MyTracker the string values pass
                // through unchanged.
                EventRouter.instance.logEvent(
                    activity,
                    "events.legacy.clickedPush",
                    eventProps as Map<String, Any>,
                    arrayOf("statist", "appsflyer", "mytracker")
                )
            }
        }

        @JvmStatic
        fun buildPushPayload(intent: Intent): WritableMap? {
            // Only an intent that carries google.message_id or uniq_push_key counts as a push; for
            // any other intent the method returns null.
            if (intent.hasExtra("google.message_id") || intent.hasExtra("uniq_push_key")) {
                val pushPayload = Arguments.createMap()
                if (intent.action != null) {
                    pushPayload.putString("action", intent.action)
                }
                // Every extra in the intent is copied into data, not only the push-related fields.
                pushPayload.putMap("data", Arguments.fromBundle(intent.extras))
                return pushPayload
            }
            return null
        }
    }
}
