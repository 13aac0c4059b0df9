/*
 * Implements the steps of an Rx event-sending pipeline, each chosen by kind and acting on a shared
 * StatistServiceImpl. Kind 4 builds a Single from ServiceTask and falls back to kind 3 on error;
 * kind 3 clears storage and yields an empty list. Kind 5 turns a list of events into requests
 * enriched with device data and sends them. Kind 6 reads the response code and either processes
 * the sendables or doubles the backoff. Kinds 0 and 1 report failures to the service error
 * handler, any unmapped kind also doubles the backoff, and kind 2 signals the events queue.
 */
package events.kit.lambdas

import adapters.FunctionAdapter
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.RemoteException
import android.telephony.TelephonyManager
import android.view.WindowManager
import converters.JsonConverter
import events.CodedException
import events.DescribedEvent
import events.DeviceInfo
import events.Event
import events.PropertyEvent
import events.EventRequest
import events.EventsApi
import events.PropertyRequest
import handlers.HandlerFunction
import io.reactivex.rxjava3.core.Single
import kotlin.jvm.internal.Lambda
import logging.LogConfig
import mapping.RequestMapper
import retrofit2.Response
import ru.tinkoff.events.kit.transport.StatistServiceImpl
import tasks.ServiceTask
import java.util.Locale

/**
 * kind is fixed at construction and picks the branch on every invoke; each branch expects its own
 * argument type, and a mismatch throws at the cast.
 */
internal class StatistServiceLambda(
    val service: StatistServiceImpl,
    val kind: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(argument: Any?): Any {
        when (kind) {
            0 -> {
                val throwable = argument as Throwable
                // Kinds 0 and 1 behave the same: they wrap the throwable with code 0 and report it
                // without rethrowing.
                service.errorHandler.invoke(CodedException(0, throwable))
                return Unit
            }
            1 -> {
                val throwable = argument as Throwable
                service.errorHandler.invoke(CodedException(0, throwable))
                return Unit
            }
            2 -> {
                argument as Boolean
                // The incoming Boolean is only type-checked; true is emitted whatever its value.
                service.eventsQueueSubject.onNext(true)
                return Unit
            }
            3 -> {
                argument as Throwable
                val logLevel = LogConfig.level
                // Runs when the ServiceTask call from kind 4 fails: stored data is cleared and an
                // empty list replaces the result, so the stream continues instead of erroring.
                service.storage.clearAllData()
                return emptyList<Any?>()
            }
            4 -> {
                argument as Boolean
                val task = ServiceTask(1, service)
                // fromCallable runs ServiceTask only on subscription, so returning this Single
                // does no work by itself.
                val callableSource = Single.fromCallable(task)
                val errorHandler = StatistServiceLambda(service, 3)
                // The kind 3 lambda is wrapped in FunctionAdapter so it can be handed to
                // onErrorReturn as an Rx Function.
                val errorAdapter = FunctionAdapter(21, errorHandler)
                @Suppress("UNCHECKED_CAST")
                return callableSource.onErrorReturn(errorAdapter as io.reactivex.rxjava3.functions.Function<Throwable, List<Any>>)
            }
            5 -> {
                val sendables = argument as List<Event>
                // The api is taken from statistApi.value and cast; any other type throws here
                // before any request is built.
                val api = service.statistApi.value as EventsApi
                val source = service.deviceInfoProvider
                val context: Context = source.owner as Application

                // Most recent last known location of the enabled providers, only when allowed
                val location: Location? = run {
                    // Location is read only when the source is enabled and coarse or fine
                    // permission is granted (checkSelfPermission returns 0 for granted); otherwise
                    // longitude and latitude stay null.
                    if (source.enabled &&
                        (context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0 ||
                            context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0)
                    ) {
                        val manager = context.getSystemService("location") as? LocationManager
                        if (manager != null) {
                            // Only enabled providers are queried; a RemoteException gives up on
                            // location entirely.
                            val providers = try {
                                manager.getProviders(true)
                            } catch (e: RemoteException) {
                                return@run null
                            }
                            return@run providers
                                .mapNotNull { provider ->
                                    try {
                                        // A provider that throws SecurityException is skipped.
                                        // Among the rest, the fix with the largest time wins: with
                                        // fixes at times 100 and 250, the one at 250 is used.
                                        manager.getLastKnownLocation(provider)
                                    } catch (e: SecurityException) {
                                        val logLevel = LogConfig.level
                                        null
                                    }
                                }
                                .maxByOrNull { it.time }
                        }
                    }
                    null
                }

                // API 30 and later use the current window bounds; older versions read the real
                // size of display 0.
                val screenSize: Pair<Int, Int> = if (Build.VERSION.SDK_INT >= 30) {
                    val windowManager = context.getSystemService("window") as WindowManager
                    val bounds = windowManager.currentWindowMetrics.bounds
                    bounds.width() to bounds.height()
                } else {
                    val displayManager = context.getSystemService("display") as DisplayManager
                    val display = displayManager.getDisplay(0)
                    val point = Point()
                    display.getRealSize(point)
                    point.x to point.y
                }
                val width = screenSize.first
                val height = screenSize.second
                val longitude = location?.longitude
                val latitude = location?.latitude

                // The operator name is cached on the source after the first lookup. A
                // RuntimeException leaves it null and uncached, so the lookup is tried again on
                // the next batch.
                val operatorName: String? = source.operatorName ?: try {
                    val telephonyManager = context.getSystemService("phone") as TelephonyManager
                    telephonyManager.networkOperatorName.also { source.operatorName = it }
                } catch (e: RuntimeException) {
                    val logLevel = LogConfig.level
                    null
                }

                // Language comes from the first system locale, or from the default locale when
                // that list is empty, and is cached on the source.
                val language: String = source.language ?: run {
                    val locales = Resources.getSystem().configuration.locales
                    val locale = if (locales.isEmpty) Locale.getDefault() else locales.get(0)
                    source.language = locale.language
                    locale.language
                }

                // One DeviceInfo is built per batch and shared by every request in it.
                val deviceInfo = DeviceInfo(
                    longitude,
                    latitude,
                    source.receiver as String,
                    source.handler as String,
                    operatorName,
                    source.listener as String,
                    source.deviceCallback as String,
                    language,
                    width,
                    height,
                )

                // Each sendable maps to exactly one request. The when has no else branch, so it
                // compiles only while these two cases cover every Event subtype.
                val requests = sendables.map { sendable ->
                    when (sendable) {
                        is DescribedEvent -> {
                            val parameters = sendable.commonParameters
                            // Described events pass their codegen version into the context, while
                            // property events pass null.
                            val requestContext = RequestMapper.buildContext(parameters, deviceInfo, sendable.codegenVersion)
                            val meta = RequestMapper.buildMeta(sendable)
                            val payload = sendable.description
                            val attributes = JsonConverter.toJsonObject(payload.parameters)
                            val eventName = payload.name
                            val eventGroup = payload.project
                            EventRequest(clientParameters = requestContext, eventParameters = meta, project = eventGroup, name = eventName, parameters = attributes)
                        }
                        is PropertyEvent -> {
                            val groupName = sendable.op.code
                            val key = sendable.name
                            val value = sendable.value
                            val property = mapOf(key to value)
                            val profileProperties: MutableMap<Any?, Any?> = LinkedHashMap()
                            val deviceProperties: MutableMap<Any?, Any?> = LinkedHashMap()
                            val sessionProperties: MutableMap<Any?, Any?> = LinkedHashMap()
                            // Ordinal 0 fills userProperties, 1 fills abGroups and 2 fills
                            // featureFlags. For example, ordinal 1 with group g, name k and value
                            // v gives abGroups {g: {k: v}} and two empty objects; any other
                            // ordinal leaves all three empty.
                            when (sendable.category.ordinal) {
                                0 -> profileProperties[groupName] = property
                                1 -> sessionProperties[groupName] = property
                                2 -> deviceProperties[groupName] = property
                            }
                            val alias = sendable.schema
                            // The project is sent only when there is no schema; with a schema,
                            // project is empty and the schema goes into userProperty.
                            val name = if (alias == null) sendable.project else ""
                            val parameters = sendable.commonParameters
                            val requestContext = RequestMapper.buildContext(parameters, deviceInfo, null)
                            val meta = RequestMapper.buildMeta(sendable)
                            val aliasOrEmpty = alias ?: ""
                            PropertyRequest(
                                clientParameters = requestContext,
                                eventParameters = meta,
                                project = name,
                                userProperty = aliasOrEmpty,
                                userProperties = JsonConverter.toJsonObject(profileProperties),
                                abGroups = JsonConverter.toJsonObject(sessionProperties),
                                featureFlags = JsonConverter.toJsonObject(deviceProperties),
                            )
                        }
                    }
                }

                val sendOperation = api.sendEvents(requests)
                // Pairs the response with the sendables it was sent for
                val responsePairing = ResponsePairLambda(0, sendables)
                val pairingAdapter = FunctionAdapter(22, responsePairing)
                // Because onErrorReturn comes after map, failures from both the call and the
                // pairing step are replaced by HandlerFunction's value.
                val pairedOperation = sendOperation.map(pairingAdapter)
                val handler = HandlerFunction(24)
                return pairedOperation.onErrorReturn(handler)
            }
            6 -> {
                val pair = argument as Pair<*, *>
                val sendables = pair.first as List<*>
                val result = pair.second as Response<*>
                val code = result.code()
                // 200, 204, 207 and 400 end the delivery of these sendables, other codes count as failure
                if (code != 200 && code != 204) {
                    if (code != 207 && code != 400) {
                        // Any other code, such as 500, doubles the service backoff and leaves the
                        // sendables unprocessed in this step.
                        StatistServiceImpl.getAndDoubleBackoff(service)
                        if (code != 1000) {
                            val logLevel = LogConfig.level
                        }
                    } else {
                        val body = result.body() as Unit?
                        if (body != null) {
                            val detail = ": $body"
                        }
                        val logLevel = LogConfig.level
                        // 207 and 400 take the same processEvents path as 200 and 204.
                        StatistServiceImpl.processEvents(service, sendables)
                    }
                } else {
                    StatistServiceImpl.processEvents(service, sendables)
                }
                return Unit
            }
            else -> {
                val throwable = argument as Throwable
                // Errors reaching this branch both double the backoff and report code 0 to the
                // error handler, unlike kinds 0 and 1, which only report.
                StatistServiceImpl.getAndDoubleBackoff(service)
                val errorEvent = CodedException(0, throwable)
                service.errorHandler.invoke(errorEvent)
                return Unit
            }
        }
    }
}
