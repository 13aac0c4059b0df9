/*
 * Bridges analytics calls from React Native to the native trackers under the module name
 * ZeusStatist. sendEvent checks the name and tracker list sent from JS, decodes props into plain
 * Kotlin values and passes them to the shared EventRouter. setUserId gives a user id to the
 * router, AppsFlyer and MyTracker. setUserProperty builds a fixed property map and, for each
 * Statist transport held by the router's statistService, maps it into a PropertyEvent and sends it
 * on an IO scheduler. Only sendEvent rejects, and only on bad arguments.
 */
package com.pelsalia

import adapters.FunctionAdapter
import com.appsflyer.AppsFlyerLib
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.module.annotations.ReactModule
import com.my.tracker.MyTracker
import events.EventParametersFactory
import events.PropertyEvent
import events.kit.lambdas.StatistServiceLambda
import eventkit.UserPropertyEvent
import analytics.storage.PropertyOperation
import analytics.storage.UserPropertyCategory
import eventtasks.SendEventTask
import functions.StaticFunction
import io.reactivex.rxjava3.core.Completable
import io.sentry.Sentry
import keyvalues.KeyValue
import schedulers.Schedulers
import propertymapping.PropertyMapper
import statistics.StatistTransportHolder
import java.time.Clock
import java.util.Objects
import java.util.UUID

@ReactModule(name = ZeusStatistModule.NAME)
class ZeusStatistModule(context: ReactApplicationContext?) : ReactContextBaseJavaModule(context) {

    override val name: String
        get() = NAME

    @ReactMethod
    fun sendEvent(params: ReadableMap, promise: Promise) {
        val rawName = params.getString("name")
        val trackers = getTrackers(params)
        // The name must be non-empty and getTrackers must return non-null. Otherwise the promise
        // is rejected with incorrect_arguments and the method returns, and this check is what lets
        // the trackers!! calls below succeed.
        val name = rawName?.takeIf { name -> name.isNotEmpty() && trackers != null } ?: run {
            promise.reject("incorrect_arguments", "Incorrect arguments")
            return
        }
        // When the props key is absent or holds no map, the event takes the path without
        // properties.
        val props = if (params.hasKey("props")) params.getMap("props") else null

        if (props == null) {
            EventRouter.instance.logEventWithoutProperties(reactApplicationContext, name, trackers!!)
        } else {
            // Numbers from JS are decoded as Double, so a prop sent as 3 reaches every tracker as
            // 3.0, and MyTracker receives the string "3.0".
            @Suppress("UNCHECKED_CAST")
            EventRouter.instance.logEvent(reactApplicationContext, name, decodeReadableMap(props) as Map<String, Any>, trackers!!)
        }
        promise.resolve(true)
    }

    /**
     * Returns null for a missing or empty trackers array, which sendEvent treats as invalid. Names
     * are not checked here, so an unknown name passes through and EventRouter later ignores it.
     */
    private fun getTrackers(params: ReadableMap): Array<String>? {
        val trackersArray =
            if (params.hasKey("trackers")) params.getArray("trackers") else null
        trackersArray?.let {
            if (it.size() != 0) {
                val array: MutableList<String> = mutableListOf()
                for (i in 0 until it.size()) {
                    array += it.getString(i)
                }
                return array.toTypedArray()
            }
        }
        return null
    }

    @ReactMethod
    fun setUserId(userId: String?, promise: Promise) {
        // A null or empty userId changes nothing, but the promise still resolves with true.
        userId?.takeIf { input -> input.isNotEmpty() }?.let { userId ->
            with(EventRouter.instance) {
                this.userId = userId
                AppsFlyerLib.getInstance().setCustomerUserId(userId)
                MyTracker.getTrackerParams().customUserId = userId
                Sentry.addBreadcrumb("ZeusStatist.setUserId $userId")
            }
        }
        promise.resolve(true)
    }

    @ReactMethod
    fun setUserProperty(key: String, value: String, promise: Promise) {
        // When statistService is null, nothing is sent; the method only adds the breadcrumb and
        // resolves.
        val statist = EventRouter.instance.statistService
        if (statist != null) {
            // trackers holds only "statist" and __version is fixed at 1. As a result, accepted and
            // passesFilter are true for every transport, and the versioned mapper is always chosen
            // below.
            val trackers = listOf("statist").toSet()
            val properties = mapOf(
                "__version" to 1,
                "__project" to "statist_project_id",
                "__alias_statist_name" to key,
                "__alias_statist_value" to value,
                "__category" to "default",
                "__schema" to "tjournal.userProperties"
            )
            // Each holder in the transport list gets its own property event and its own
            // asynchronous send.
            @Suppress("UNCHECKED_CAST")
            for (tracker in statist.trackersOrSchema as ArrayList<StatistTransportHolder>) {
                // The Statist tracker takes the property when no trackers are listed or it is listed itself
                val accepted = if (trackers.isEmpty()) true else trackers.contains("statist")
                // Only properties of version 1 and above pass the filter
                val passesFilter = if (accepted) {
                    val filterVersion = if (properties.containsKey("__version")) properties["__version"] as Int else 0
                    filterVersion >= 1
                } else {
                    false
                }
                if (passesFilter) {
                    val mapper = statist.mapperOrValue as PropertyMapper
                    var mapperVersion = 0
                    if (properties.containsKey("__version")) {
                        mapperVersion = properties["__version"] as Int
                    }
                    val mapped = (if (mapperVersion >= 1) mapper.versionedMapper else mapper.legacyMapper)
                        .transformProperty(properties, key)
                    val mappedKey = mapped.first as String
                    val mappedValue = mapped.second
                    val entry = KeyValue(mappedValue, mappedKey)
                    val entryValue = entry.value
                    val property: UserPropertyEvent?
                    if (entryValue is Map<*, *>) {
                        var project = entryValue["_project"] as? String
                        val propertyValue = requireNotNull(entryValue["_value"])
                        val categoryText = requireNotNull(entryValue["_category"]) as String
                        val category = requireNotNull(
                            UserPropertyCategory.values().firstOrNull { it.code == categoryText }
                        )
                        val schema = entryValue["_schema"] as? String
                        val operation = PropertyOperation.SET
                        // At least one of _project or _schema must be present or require throws. A
                        // missing project is then filled in below, so UserPropertyEvent always
                        // receives a non-null project.
                        require(project != null || schema != null)
                        if (project == null) {
                            project = ""
                        }
                        property = UserPropertyEvent(project, entry.key as String, category, schema, propertyValue, operation)
                    } else {
                        property = null
                    }
                    if (property != null) {
                        // The event's fields are read back from the property. They are combined
                        // with client and session parameters from this transport, a random UUID as
                        // the event id, and the current UTC time in epoch milliseconds.
                        val service = tracker.transport
                        val propertyKey = property.key as String
                        val parameters = EventParametersFactory.createEventParameters(service.clientParametersProvider, service.sessionInfoProvider)
                        val eventId = UUID.randomUUID().toString()
                        val timestamp = Clock.systemUTC().instant().toEpochMilli()
                        val category = property.category as UserPropertyCategory
                        val propertyValue = property.mapperOrValue
                        val operation = property.filterOrOperation as PropertyOperation
                        val project = property.project as String
                        val schema = property.trackersOrSchema as String?
                        val propertyEvent = PropertyEvent(
                            project, propertyKey, propertyValue, operation, category, schema, eventId, timestamp, parameters
                        )
                        val sendTask = SendEventTask(service, 2, propertyEvent)
                        // The send task runs only when the Completable is subscribed. Any error
                        // first passes through the transport's error handler attached with
                        // doOnError and then reaches the onError consumer.
                        val source = Completable.fromCallable(sendTask)
                        val errorHandler = StatistServiceLambda(service, 1)
                        val errorMapper = FunctionAdapter(15, errorHandler)
                        val handledSource = source.doOnError(errorMapper)
                        val scheduler = Schedulers.io
                        // Throws NullPointerException with the message "scheduler is null" if
                        // Schedulers.io has no value.
                        Objects.requireNonNull(scheduler, "scheduler is null")
                        val onComplete = StaticFunction(21)
                        val onError = StaticFunction(19)
                        // Sends the property on the IO scheduler after this call returns, so the promise
                        // resolves before delivery finishes.
                        handledSource.subscribeOn(scheduler).subscribe(onComplete, onError)
                    }
                }
            }
        }
        // This breadcrumb and the resolve run whether or not anything was sent. This promise
        // resolves with null, while the other two methods resolve with true.
        Sentry.addBreadcrumb("ZeusStatist.setUserProperty '$key' -> '$value'")
        promise.resolve(null)
    }

    companion object {
        const val NAME = "ZeusStatist"

        /**
         * Numbers decode as Double and nested arrays and maps are decoded recursively. Null
         * entries and unhandled types leave their slot null, so the result always has the same
         * length as the input.
         */
        private fun decodeReadableArray(array: ReadableArray): Array<Any?> {
            val decoded = arrayOfNulls<Any>(array.size())
            for (idx in 0 until array.size()) {
                when (array.getType(idx)) {
                    ReadableType.Array -> decoded[idx] = decodeReadableArray(array.getArray(idx))
                    ReadableType.Boolean -> decoded[idx] = array.getBoolean(idx)
                    ReadableType.Map -> decoded[idx] = decodeReadableMap(array.getMap(idx))
                    ReadableType.Number -> decoded[idx] = array.getDouble(idx)
                    ReadableType.String -> decoded[idx] = array.getString(idx)
                    else -> {
                    }
                }
            }
            return decoded
        }

        /**
         * Explicit JS nulls are kept as keys with null values. Nested values recurse, so {a: [1,
         * {b: "x"}]} decodes to a -> [1.0, {b -> "x"}], with arrays returned as Array<Any?> rather
         * than lists.
         */
        private fun decodeReadableMap(map: ReadableMap): Map<String, Any?> {
            val output = HashMap<String, Any?>()
            val iterator = map.keySetIterator()
            while (iterator.hasNextKey()) {
                val key = iterator.nextKey()
                when (map.getType(key)) {
                    ReadableType.Null -> output[key] = null
                    ReadableType.Array -> map.getArray(key)?.let { output[key] = decodeReadableArray(it) }
                    ReadableType.Boolean -> output[key] = map.getBoolean(key)
                    ReadableType.Map -> map.getMap(key)?.let { output[key] = decodeReadableMap(it) }
                    ReadableType.Number -> output[key] = map.getDouble(key)
                    ReadableType.String -> output[key] = map.getString(key)
                    else -> {
                    }
                }
            }
            return output
        }
    }
}
