/*
 * Sends one analytics event to each tracker id in the given array, calling the matching SDK for
 * "statist", "appsflyer" or "mytracker" and ignoring any other id. It then adds a Sentry
 * breadcrumb. Statist sends go through statistService, which stays null until something assigns
 * it, so until then they are skipped without any error. The companion holds a lazily created
 * shared instance and builds Statist events stamped with fixed project and version keys.
 */
package com.pelsalia

import eventkit.UserPropertyEvent
import android.content.ContextWrapper
import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.my.tracker.MyTracker
import statistevents.AnalyticsEvent
import io.sentry.Sentry
import org.json.JSONObject

class EventRouter {
    var statistService: UserPropertyEvent? = null
    var application: MainApplication? = null
    var userId: String? = null

    fun logEvent(ctx: ContextWrapper, name: String, props: Map<String, Any>, trackers: Array<String>) {
        trackers.forEach { tracker ->
            when(tracker) {
                "statist" -> { statistService?.send(makeStatistEvent(name, props)) }
                "appsflyer" -> { AppsFlyerLib.getInstance().logEvent(ctx, name, props) }
                "mytracker" -> {
                    // MyTracker receives only string values. Strings pass unchanged. Arrays and
                    // collections are sorted by their toString text and joined with ", ", so
                    // listOf(10, 9) becomes "10, 9" because "10" sorts before "9". Any other value
                    // uses toString.
                    val myTrackerProps = props.mapValues {
                        when (it.value) {
                            is String -> it.value as String
                            is Array<*> -> (it.value as Array<*>).sortedBy { i -> i.toString() } .joinToString()
                            is Collection<*> -> (it.value as Collection<*>).sortedBy {
                                i -> i.toString()
                            }.joinToString()
                            else -> it.value.toString()
                        }
                    }
                    MyTracker.trackEvent(name, myTrackerProps)
                }
            }
        }
        // The breadcrumb is added even when no tracker id matched, and it records props serialized
        // as JSON.
        Sentry.addBreadcrumb("ZeusStatist.logEvent $name ${JSONObject(props)}")
    }

    fun logEventWithoutProperties(ctx: ContextWrapper, name: String, trackers: Array<String>) {
        trackers.forEach { tracker ->
            when(tracker) {
                "statist" -> { statistService?.send(makeStatistEvent(name)) }
                "appsflyer" -> { AppsFlyerLib.getInstance().logEvent(ctx, name, null) }
                "mytracker" -> { MyTracker.trackEvent(name) }
            }

        }
        Sentry.addBreadcrumb("ZeusStatist.logEvent $name")
    }

    companion object {
        val instance: EventRouter
            get() {
                // The lock means only one EventRouter is created even when several threads reach
                // the getter at once. INSTANCE is public, so assigning it directly replaces the
                // router that every caller of instance receives.
                synchronized(EventRouter::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = EventRouter()
                    }
                }
                return INSTANCE!!
            }

        @Volatile var INSTANCE: EventRouter? = null

        /**
         * Copies props into the new event's properties first and then writes __project and
         * __version, so any caller keys with those names are overwritten. A null props map gives
         * an event that carries only these two keys.
         */
        fun makeStatistEvent(name: String, props : Map<String, Any?>? = null): AnalyticsEvent {
            val event = AnalyticsEvent(name, listOf("statist"), emptyMap())
            val properties = event.properties

            props?.forEach { properties[it.key] = it.value }

            properties["__project"] = "statist_project_id"
            properties["__version"] =  2

            Log.d("ZeusStatist", "ZeusStatist.makeStatistEvent ${event.name} $properties")

            return event
        }
    }
}
