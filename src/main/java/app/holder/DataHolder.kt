/*
 * Bundles many unrelated roles into one class. Each constructor stores a kind code and fills the
 * two untyped slots, first and second, with the objects that role needs. Most methods then cast
 * those slots to the types they expect, so they only work on an instance built for the matching
 * role; on any other instance a cast throws ClassCastException or meets null. The roles include a
 * two-tier bitmap cache, a cue timeline over timestamp arrays, a locked linked queue, traced Room
 * preference reads and writes, a WebSocket upgrade handler that parses compression extensions, and
 * image-request option building. Companion helpers bind a store review service, decode animated
 * images and record app set usage times.
 */
package app.holder

import actions.Action
import analytics.storage.TypeRepresentation
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.Rect
import android.graphics.drawable.AnimatedImageDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.p_2
import android.util.SparseIntArray
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.Preference
import apierrors.ServiceException
import app.bridge.HermesExecutorFactory
import app.bridge.ReactLogBridge
import app.deferred.RoomSqlQuery
import app.deferred.SqlDatabase
import app.image.SourceProvider
import app.image.size.ImageSize
import app.image.size.SizeDimension
import app.tasks.Playlist
import app.tasks.PlaylistLoader
import app.tasks.PlaylistOptions
import app.tasks.PlaylistRequest
import appset.AppSetFeatures
import appset.UserProfileDao
import builder.ApiCallBuilder
import callbacks.KindLambda
import checks.NullChecks
import client.UpgradeRequest
import coil.target.GenericViewTarget
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.measurement.C_2
import com.google.android.gms.internal.measurement.o_2
import dao.EntityInserter
import dbutil.DbQueries
import decode.ImageDecodeSettings
import decoding.SizeLimitListener
import delivery.DeliveryStrategy
import delivery.LifecycleRunnable
import drawables.DrawableResource
import events.FailureRunnable
import events.LoadEvent
import helpers.Support
import hooks.HookTarget
import httputil.HttpText
import io.sentry.ISpan
import io.sentry.Sentry
import io.sentry.SentryEnvelopeHeader
import io.sentry.SentryEnvelopeItem
import io.sentry.SpanStatus
import io.sentry.protocol.SdkVersion
import io.sentry.protocol.SentryId
import java.io.IOException
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import keys.KeyedStore
import lambdas.LambdaBase
import library.version.DelegatingAdapter
import library.version.DisposeAction
import media.FlowableMap
import memory.BitmapStore
import memory.CacheKey
import memory.CacheValue
import memory.SizedCacheValue
import memory.StrongCacheMap
import messaging.InlineExecutor
import messaging.ResponseUnwrapper
import messaging.RpcClient
import net.Endpoint
import net.HttpCall
import net.HttpResponse
import net.ResponseCallback
import observers.SubjectEmitter
import params.ParamBuilder
import player.PlayerEventHolder
import playback.ArrayUtil
import playback.Require
import playservices.ServiceAvailability
import playservices.ServiceAvailabilityLite
import queue.QueueNode
import reactive.BooleanConsumer
import request.FailedResult
import request.LoadOptions
import request.LoadRequest
import request.MissingDataException
import requestutil.ConnectivityMonitor
import requestutil.RequestDefaults
import review.ReviewStoreError
import runnables.ResultRunnable
import shared.ApiCall
import shared.CueItem
import shared.CueTrack
import solver.LinearRow
import solver.Text
import solver.Variable
import state.LoadingState
import storage.NamedStorageManager
import taskapi.PendingTask
import taskapi.ResultHandler
import taskapi.ResultTask
import taskapi.TaskExecutors
import transport.SocketStreams
import transport.WeakBitmapCache
import websocket.DeflateSettings
import websocket.SocketSession

// One class serving several roles; `kind` selects which one, and `first`/`second` hold its state.
class DataHolder : UserProfileDao, PlaylistLoader, DeliveryStrategy, CueTrack, ResponseCallback, ResultHandler, C_2, BitmapStore, HookTarget {
    /**
     * Role code fixed at construction; the constructors and toString branch on it, while every
     * other method relies on the caller having built the right kind.
     */
    val kind: Int
    /**
     * Untyped slot whose content depends on kind, for example the queue head, the weak bitmap
     * cache for kind 21, or the Room database for kind 15; clear() resets it to null.
     */
    var first: Any? = null
    /**
     * Second untyped slot, for example the queue tail, the strong cache map for kind 21, or the
     * sorted timestamp array read by findIndex, getTimestamp, getCues and size.
     */
    var second: Any? = null

    /**
     * Argument order differs here: secondValue comes before firstValue, unlike the three-argument
     * constructor below, which takes firstValue first.
     */
    constructor(kind: Int, secondValue: Any?, firstValue: Any?, flag: Boolean) {
        this.kind = kind
        first = firstValue
        second = secondValue
    }

    /**
     * Leaves both slots null; a queue built this way starts empty, since append treats a null tail
     * with a null head as an empty list.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(firstValue: Any?, kind: Int, secondValue: Any?) {
        this.kind = kind
        first = firstValue
        second = secondValue
    }

    /**
     * Context-based roles: kind 25 builds an app set client plus the shared holder, kind 26 keeps
     * the context and its package name, and any other kind starts a repeating background task.
     */
    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            25 -> {
                val availability = ServiceAvailabilityLite.shared
                first = AppSetServiceClient(context, availability)
                // Creates the shared holder lazily under the class lock, so concurrent
                // constructions make at most one. It uses the application context and kind 0,
                // which takes the else branch below and so starts its own scheduler.
                val holder = synchronized(DataHolder::class.java) {
                    if (instance == null) {
                        instance = DataHolder(context.applicationContext, 0)
                    }
                    instance
                }
                second = holder
            }
            26 -> {
                first = context
                second = context.packageName
            }
            else -> {
                val service = Executors.newSingleThreadScheduledExecutor()
                second = Executors.newSingleThreadExecutor()
                first = context
                // The task first runs at once (delay 0) and then every 86400 seconds, once per 24
                // hours, on its own scheduler thread; second separately holds a single-thread
                // executor.
                service.scheduleAtFixedRate(com.rnfs.b_2(15, this), 0L, 86400L, TimeUnit.SECONDS)
            }
        }
    }

    /**
     * Kind 14 keeps the name in second and the store in first.
     */
    constructor(name: String, store: KeyedStore, provider: SourceProvider) {
        this.kind = 14
        second = name
        first = store
    }

    constructor(notificationEventHolder: p_2, playerEventHolder: PlayerEventHolder) {
        this.kind = 9
        first = notificationEventHolder
        second = playerEventHolder
    }

    /**
     * Kind 15 holds the Room database used by findLongValue and savePreference, plus an inserter
     * bound to the same database.
     */
    constructor(database: WorkDatabase_Impl) {
        this.kind = 15
        first = database
        second = EntityInserter(database, 2)
    }

    /**
     * The lambda must be a LambdaBase or the cast throws ClassCastException; the concurrent map
     * starts empty.
     */
    constructor(compute: Function1<*, *>) {
        this.kind = 11
        first = compute as LambdaBase
        second = ConcurrentHashMap<Any, Any>()
    }

    /**
     * Both arguments pass through NullChecks with their own messages before being stored as the
     * header in first and the item list in second.
     */
    constructor(sentryEnvelopeHeader: SentryEnvelopeHeader, sentryEnvelope: List<*>) {
        this.kind = 23
        NullChecks.requireNonNull(sentryEnvelopeHeader, "SentryEnvelopeHeader is required.")
        first = sentryEnvelopeHeader
        NullChecks.requireNonNull(sentryEnvelope, "SentryEnvelope items are required.")
        second = sentryEnvelope
    }

    constructor(row: LinearRow) {
        this.kind = 27
        second = row
    }

    /**
     * Builds a single-item envelope: the header gets null as its third argument, and the list is
     * sized for exactly one item.
     */
    constructor(eventId: SentryId?, sdkVersion: SdkVersion?, item: SentryEnvelopeItem) {
        this.kind = 23
        first = SentryEnvelopeHeader(eventId, sdkVersion, null)
        val arrayList = ArrayList<SentryEnvelopeItem>(1)
        arrayList.add(item)
        second = arrayList
    }

    /**
     * Two-tier bitmap cache: the strong map is bounded by maxSize and receives this holder as its
     * second argument, while bitmaps too large for it go to the weak cache in first (see put).
     */
    constructor(maxSize: Int, weakCache: WeakBitmapCache) {
        this.kind = 21
        first = weakCache
        second = StrongCacheMap(maxSize, this)
    }

    /**
     * second becomes a memoized lookup from a storage manager named for the annotation states; the
     * memoized function calls back into this holder through KindLambda(22, this).
     */
    constructor(states: Map<*, *>) {
        this.kind = 22
        first = states
        val lookup = NamedStorageManager("Java nullability annotation states").createMemoizedFunction(KindLambda(22, this))
        second = lookup
    }

    /**
     * Single-argument roles: 4 pairs the process lifecycle owner with a main-looper handler, 17 an
     * empty SparseIntArray with service availability, 18 a weak map with a plain map, 29 a log
     * bridge with an executor factory, and any other kind two empty Rects.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            4 -> {
                val owner = ProcessLifecycleOwner.G
                val handler = Handler(Looper.getMainLooper())
                first = owner
                second = handler
            }
            17 -> {
                val availability = ServiceAvailability.shared
                first = SparseIntArray()
                second = availability
            }
            18 -> {
                first = WeakHashMap<Any?, Any?>()
                second = HashMap<Any?, Any?>()
            }
            29 -> {
                first = ReactLogBridge()
                second = HermesExecutorFactory(19)
            }
            else -> {
                first = Rect()
                second = Rect()
            }
        }
    }

    companion object {

        /**
         * Shared holder set on first use by the kind 25 constructor; the only assignment happens
         * inside the class lock there.
         */
        var instance: DataHolder? = null

        @JvmStatic
        fun bindReviewService(context: Context, callback: Function1<Any?, *>, connection: ServiceConnection) {
            // Set only when the QA package exists; in that case the release package is not checked
            // at all.
            var installed = false
            try {
                context.packageManager.getPackageInfo("ru.vk.store.qa", 0)
                installed = true
            } catch (e: PackageManager.NameNotFoundException) {
            }
            if (!installed) {
                try {
                    context.packageManager.getPackageInfo("ru.vk.store", 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    callback.invoke(ReviewStoreError("RuStore not installed"))
                    return
                }
            }
            // Lists the services that handle the review action and prefers the QA package's
            // service over the release package's. If neither package exports one, the installed
            // store is reported as outdated.
            val intent = Intent("ru.vk.store.provider.review.RemoteReviewFlowProvider")
            val services = context.packageManager.queryIntentServices(intent, 0)
            val byPackage = services.associateBy { it.serviceInfo.packageName }
            val info = byPackage["ru.vk.store.qa"] ?: byPackage["ru.vk.store"]
            val component = if (info != null) {
                val serviceInfo = info.serviceInfo
                ComponentName(serviceInfo.packageName, serviceInfo.name)
            } else {
                null
            }
            if (component != null) {
                intent.component = component
                // BIND_AUTO_CREATE starts the service if it is not running; the outcome then
                // arrives through connection.
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
                return
            }
            callback.invoke(ReviewStoreError("RuStore outdated"))
        }

        @JvmStatic
        @Throws(IOException::class)
        fun decodeAnimatedImage(source: ImageDecoder.Source, width: Int, height: Int, settings: ImageDecodeSettings): DrawableResource {
            // The listener receives the target width, height and settings during decoding. A still
            // image yields a different drawable type and is rejected with IOException.
            val drawable = ImageDecoder.decodeDrawable(source, SizeLimitListener(width, height, settings))
            if (drawable !is AnimatedImageDrawable) {
                throw IOException("Received unexpected drawable type for animated image, failing: $drawable")
            }
            return DrawableResource(2, drawable)
        }

        @JvmStatic
        fun buildFailure(request: LoadRequest, exception: Throwable): FailedResult {
            if (exception is MissingDataException) {
                val fallback = RequestDefaults.fallback
            } else {
                val fallback = RequestDefaults.fallback
            }
            return FailedResult(null, request, exception)
        }

        @JvmStatic
        fun canUseConfig(request: LoadRequest, config: Bitmap.Config): Boolean {
            if (config != Bitmap.Config.HARDWARE) {
                return true
            }
            if (!request.allowHardware) {
                return false
            }
            val viewTarget = request.target
            // A view in a window without hardware acceleration cannot draw a hardware bitmap.
            if (viewTarget is GenericViewTarget<*> && viewTarget.view.isAttachedToWindow && !viewTarget.view.isHardwareAccelerated) {
                return false
            }
            return true
        }

        @JvmStatic
        fun appSetPreferences(context: Context): SharedPreferences {
            // MODE_PRIVATE keeps the file to this app; storeLastUsedTime writes into it.
            return context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE)
        }

        @JvmStatic
        @Throws(AppSetStorageException::class)
        fun storeLastUsedTime(context: Context) {
            val preferences = appSetPreferences(context)
            val currentTimeMillis = System.currentTimeMillis()
            // commit() writes synchronously and returns false on failure; that case is logged with
            // the package name and raised as AppSetStorageException.
            if (!preferences.edit().putLong("app_set_id_last_used_time", currentTimeMillis).commit()) {
                io.sentry.android.core.C_2.g("AppSet", "Failed to store app set ID last used time for App ${context.packageName}")
                throw AppSetStorageException("Failed to store the app set ID last used time.")
            }
        }
    }

    /**
     * Needs first to be a ParamBuilder and second a String name; it adds value under that name and
     * returns the same builder for chaining.
     */
    override fun G(value: o_2): ParamBuilder {
        val name = second as String
        val builder = first as ParamBuilder
        builder.put(name, value)
        return builder
    }

    /**
     * Levels 40 and above ask the strong map to trim to -1, a target below any size, while levels
     * 10 to 19 halve it: a map holding 8 MB is trimmed to 4 MB. Other levels, and the weak cache
     * at any level, are left alone.
     */
    override fun onTrimMemory(level: Int) {
        if (level >= 40) {
            (second as StrongCacheMap).trimToSize(-1)
        } else if (10 <= level && level < 20) {
            val cache = second as StrongCacheMap
            // The size is read under the map's own lock, but the trim runs after that lock is
            // released.
            val currentSize = synchronized(cache) {
                cache.currentSize
            }
            cache.trimToSize(currentSize / 2)
        }
    }

    fun clear() {
        // Drops both references; any method that casts the slots afterwards sees null.
        first = null
        second = null
    }

    override fun create(): FlowableMap {
        val subject = BooleanConsumer()
        val emitter = SubjectEmitter(1, subject)
        val task = LifecycleRunnable(this, emitter, 0)
        (second as Handler).post(task)
        val disposeAction = DisposeAction(this, 2, emitter)
        val result = FlowableMap(subject, disposeAction, 0)
        return result
    }

    override fun put(key: CacheKey, bitmap: Bitmap, extras: Map<*, *>) {
        // Example with a 10 MB limit: an 8 MB bitmap goes into the strong map with its size, while
        // a 12 MB one is removed from the strong map (dropping any older entry under that key) and
        // kept only in the weak cache.
        val size = Support.byteSize(bitmap)
        val cache = second as StrongCacheMap
        val maxSize = synchronized(cache) {
            cache.maxSize
        }
        if (size <= maxSize) {
            (second as StrongCacheMap).put(key, SizedCacheValue(bitmap, extras, size))
        } else {
            (second as StrongCacheMap).remove(key)
            (first as WeakBitmapCache).set(key, bitmap, extras, size)
        }
    }

    override fun findIndex(timeUs: Long): Int {
        val times = second as LongArray
        // Ceiling search over the sorted timestamps in second; a result at or past the array end
        // is reported as -1.
        val result = ArrayUtil.searchCeil(times, timeUs, false)
        return if (result >= times.size) -1 else result
    }

    override fun lookup(key: CacheKey): CacheValue? {
        // Only the strong map is consulted, so a bitmap kept only in the weak cache is not
        // returned here. The sized entry is rewrapped without its size.
        val value = (second as StrongCacheMap).get(key) as SizedCacheValue?
        return if (value != null) CacheValue(value.bitmap, value.extras) else null
    }

    override fun getTimestamp(index: Int): Long {
        // The index must satisfy 0 <= index < size(); each bound is checked separately with
        // Require.argument before the read.
        Require.argument(index >= 0)
        val array = second as LongArray
        Require.argument(index < array.size)
        return array[index]
    }

    override fun createSource(playlist: Playlist, options: PlaylistOptions): LoadingState {
        // Pairs a new request for the playlist and options with the list in second.
        val request = PlaylistRequest(playlist, options)
        val list = second as List<*>
        return TypeRepresentation(request, list)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getCues(timeUs: Long): List<*> {
        // A floor search over the timestamps in second picks the cue at the same index of the
        // parallel array in first. Both -1 and the EMPTY marker, which is compared by reference,
        // give an empty list.
        val index = ArrayUtil.searchFloor(second as LongArray, timeUs, false)
        if (index != -1) {
            val cue = (first as Array<CueItem>)[index]
            if (cue !== CueItem.EMPTY) {
                return Collections.singletonList(cue)
            }
        }
        return Collections.emptyList<Any>()
    }

    override fun size(): Int {
        // The number of timestamps, which is also the valid index range for getTimestamp.
        return (second as LongArray).size
    }

    @Synchronized
    fun append(node: QueueNode) {
        // Singly linked queue: first is the head and second the tail, and both change only under
        // this object's lock, shared with pollHead. notifyAll wakes any thread waiting on that
        // monitor after each append.
        val tail = second as QueueNode?
        if (tail != null) {
            tail.next = node
            second = node
        } else {
            // A null tail with a non-null head breaks the rule that head and tail are both null or
            // both set, so append fails at once.
            if (first as QueueNode? != null) {
                throw IllegalStateException("Head present, but no tail")
            }
            second = node
            first = node
        }
        (this as Object).notifyAll()
    }

    fun fetchAppConfig(): ResultTask<*> {
        // Needs first to be an AppSetServiceClient. A real call is made only when the availability
        // check returns 0; otherwise the task fails at once with a ServiceException. Both paths
        // pass through the same continuation on the immediate executor.
        val client = first as AppSetServiceClient
        val pending: PendingTask<*>
        if (client.availability.isAvailable(client.appContext, 212800000) == 0) {
            val builder = ApiCallBuilder(21, false)
            val features = arrayOf(AppSetFeatures.idFeature)
            builder.action = Action(client)
            pending = client.doCall(0, ApiCall(builder, features, false, 27601))
        } else {
            pending = Support.failedTask(ServiceException(Status(17, null)))
        }
        val continuation = com.google.gson.internal.e_2(13, this)
        return pending.continueWith(TaskExecutors.immediate, continuation)
    }

    fun findLongValue(key: String): Long? {
        val parentSpan = Sentry.getSpan()
        var result: Long? = null
        // A child span opens only while a Sentry span is active; every later step accepts a null
        // span.
        val span: ISpan? = if (parentSpan != null) {
            parentSpan.startChild("db.sql.room", "androidx.work.impl.model.PreferenceDao")
        } else {
            null
        }
        // The statement is acquired for one bind argument, which the next line fills with key at
        // position 1.
        val query = RoomSqlQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?")
        query.bindString(1, key)
        val database: SqlDatabase = first as WorkDatabase_Impl
        // Runs before the query so the database can check that it is not used from the main
        // thread.
        database.assertNotMainThread()
        val cursor = DbQueries.query(database, query)
        try {
            // The result stays null when no row matches key or when the row's long_value is null.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                result = cursor.getLong(0)
            }
        } finally {
            // Cleanup runs even if reading throws: the cursor is closed, the span is finished
            // without a status, and the query is released.
            cursor.close()
            span?.finish()
            query.release()
        }
        return result
    }

    override fun onFailure(call: HttpCall, e: IOException) {
        (first as SocketSession).fail(e, null)
    }

    override fun onResponse(call: HttpCall, response: HttpResponse) {
        // Handles the upgrade response for the session in first. It verifies the handshake and
        // opens streams, parses Sec-WebSocket-Extensions into deflate settings, closes with 1010
        // if they are not acceptable, and then starts reading.
        val exchange = response.exchange
        val streams: SocketStreams
        try {
            (first as SocketSession).verifyUpgrade(response, exchange)
            streams = exchange!!.openStreams()
        } catch (e: IOException) {
            (first as SocketSession).fail(e, response)
            // After a failed handshake the response is closed and the exchange is completed with
            // -1, and nothing below runs.
            HttpText.closeQuietly(response)
            exchange?.complete(-1L, true, true, null)
            return
        }

        // Every header named Sec-WebSocket-Extensions, in any letter case, is parsed, and settings
        // from several such headers accumulate in the same variables.
        val extensionList = response.headers
        val headerCount = extensionList.size()

        // Example: permessage-deflate; client_no_context_takeover; server_max_window_bits="10"
        // turns compression on, sets client no context takeover and a server window of 10 with the
        // quotes stripped, and flags nothing unexpected, so the session stays open.
        var compressionEnabled = false
        var clientNoContextTakeover = false
        var serverNoContextTakeover = false
        var unexpectedValues = false
        var clientMaxWindowBits: Int? = null
        var serverMaxWindowBits: Int? = null

        for (headerPos in 0 until headerCount) {
            if (extensionList.name(headerPos).equals("Sec-WebSocket-Extensions", ignoreCase = true)) {
                val extensionHeader = extensionList.value(headerPos)
                var pos = 0

                // loop through extensions
                while (pos < extensionHeader.length) {
                    // separatorIndex ends the current extension at the next comma and endExtension
                    // ends its name at the first semicolon before that; pos then moves past the
                    // semicolon to the first parameter.
                    val separatorIndex = HttpText.delimiterOffset(extensionHeader, ',', pos)
                    val endExtension = HttpText.delimiterOffset(extensionHeader, ';', pos, separatorIndex)
                    val extensionName = HttpText.trimmedSubstring(pos, endExtension, extensionHeader)
                    pos = endExtension + 1

                    if (extensionName.equals("permessage-deflate", ignoreCase = true)) {
                        if (compressionEnabled) unexpectedValues = true // more than one permessage-deflate extension

                        // loop through parameters
                        while (pos < separatorIndex) {
                            val parameterEnd = HttpText.delimiterOffset(extensionHeader, ';', pos, separatorIndex)
                            // A parameter without '=' gets a null value, and a quoted value loses
                            // its surrounding double quotes.
                            val valueStart = HttpText.delimiterOffset(extensionHeader, '=', pos, parameterEnd)
                            val name = HttpText.trimmedSubstring(pos, valueStart, extensionHeader)
                            val value = if (valueStart < parameterEnd) {
                                HttpText.trimmedSubstring(valueStart + 1, parameterEnd, extensionHeader).removeSurrounding("\"")
                            } else {
                                null
                            }
                            pos = parameterEnd + 1

                            when {
                                name.equals("client_max_window_bits", ignoreCase = true) -> {
                                    if (clientMaxWindowBits != null) unexpectedValues = true // duplicate client_max_window_bits parameter
                                    clientMaxWindowBits = value?.toIntOrNull()
                                    if (clientMaxWindowBits == null) unexpectedValues = true // client_max_window_bits requires an integer value
                                }
                                name.equals("client_no_context_takeover", ignoreCase = true) -> {
                                    if (clientNoContextTakeover) unexpectedValues = true // duplicate client_no_context_takeover parameter
                                    if (value != null) unexpectedValues = true // client_no_context_takeover must not have a value
                                    clientNoContextTakeover = true
                                }
                                name.equals("server_max_window_bits", ignoreCase = true) -> {
                                    if (serverMaxWindowBits != null) unexpectedValues = true // duplicate server_max_window_bits parameter
                                    serverMaxWindowBits = value?.toIntOrNull()
                                    if (serverMaxWindowBits == null) unexpectedValues = true // server_max_window_bits requires an integer value
                                }
                                name.equals("server_no_context_takeover", ignoreCase = true) -> {
                                    if (serverNoContextTakeover) unexpectedValues = true // duplicate server_no_context_takeover parameter
                                    if (value != null) unexpectedValues = true // server_no_context_takeover must not have a value
                                    serverNoContextTakeover = true
                                }
                                else -> unexpectedValues = true // unknown parameter
                            }
                        }
                        // Set after the parameters are read, so a second permessage-deflate entry,
                        // in this header or a later one, marks unexpectedValues.
                        compressionEnabled = true
                    } else {
                        unexpectedValues = true // unknown extension
                    }
                }
            }
        }

        val permessageDeflateExtension = DeflateSettings(
            compressionEnabled,
            clientMaxWindowBits,
            clientNoContextTakeover,
            serverMaxWindowBits,
            serverNoContextTakeover,
            unexpectedValues
        )
        (first as SocketSession).extensions = permessageDeflateExtension

        // Closes with code 1010 when anything unexpected was seen, when the server sent any
        // client_max_window_bits, or when server_max_window_bits lies outside 8 to 15: 7 or 16
        // closes, 10 does not. The queue is cleared under the session lock before closing, and the
        // code below still runs.
        if (unexpectedValues || clientMaxWindowBits != null || serverMaxWindowBits != null && serverMaxWindowBits !in 8..15) {
            val session = first as SocketSession
            synchronized(session) {
                session.queue.clear()
                session.close(1010, "unexpected Sec-WebSocket-Extensions in response header")
            }
        }

        try {
            // The name joins the client name, " WebSocket " and the redacted URL of the upgrade
            // request in second. Any exception from here through the read loop fails the session
            // without a response.
            val nodeAddress = HttpText.clientName + " WebSocket " + ((second as UpgradeRequest).url as Endpoint).redact()
            (first as SocketSession).initStreams(nodeAddress, streams)
            val session = first as SocketSession
            session.listener.onOpen(session, response)
            (first as SocketSession).loopReader()
        } catch (e2: Exception) {
            (first as SocketSession).fail(e2, null)
        }
    }

    override fun getLoadingState(): LoadingState {
        // Uses the provider's default request together with the list in second.
        return TypeRepresentation((first as SourceProvider).defaultRequest(), second as List<*>)
    }

    /**
     * Inserts inside a transaction; the span is marked OK only after the transaction is set
     * successful, and endTransaction and span finish run even when the insert throws.
     */
    fun savePreference(preference: Preference) {
        val parentSpan = Sentry.getSpan()
        val span: ISpan? = if (parentSpan != null) {
            parentSpan.startChild("db.sql.room", "androidx.work.impl.model.PreferenceDao")
        } else {
            null
        }
        val database: SqlDatabase = first as WorkDatabase_Impl
        database.assertNotMainThread()
        database.beginTransaction()
        try {
            (second as EntityInserter).insert(preference)
            database.setTransactionSuccessful()
            span?.setStatus(SpanStatus.OK)
        } finally {
            database.endTransaction()
            span?.finish()
        }
    }

    /**
     * Failed tasks, and successful ones without a google.messenger entry, are returned unchanged.
     * Otherwise the request bundle in second is sent again through the RpcClient, and its reply is
     * unwrapped on the inline executor.
     */
    override fun handleResult(task: ResultTask<*>): Any? {
        val rpcClient = first as RpcClient
        var result: ResultTask<*> = task
        if (task.isSuccessful()) {
            val bundle = task.getResult() as Bundle?
            if (bundle != null && bundle.containsKey("google.messenger")) {
                result = rpcClient.send(second as Bundle).continueWithTask(InlineExecutor.instance, ResponseUnwrapper.instance)
            }
        }
        return result
    }

    fun dispatch(event: LoadEvent) {
        // Code 0 posts the payload to the adapter, and any other code posts a failure carrying
        // that code; both run on the handler in second, not on the caller's thread.
        val code = event.code
        val handler = second as Handler
        val adapter = first as DelegatingAdapter
        if (code == 0) {
            handler.post(ResultRunnable(adapter, 2, event.payload))
        } else {
            handler.post(FailureRunnable(adapter, code, 0))
        }
    }

    override fun toString(): String {
        // Kind 27 prints the nine strengths of the Variable in first between "[ " and "] ",
        // followed by the variable itself; when first is null the strengths are skipped.
        when (kind) {
            27 -> {
                val variable = first as Variable?
                var repeatedString = "[ "
                if (variable != null) {
                    for (i in 0 until 9) {
                        repeatedString = Text.builder(repeatedString).append((first as Variable).strengths[i]).append(" ").toString()
                    }
                }
                return Text.builderWith(repeatedString, "] ").append(first as Variable?).toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Copies the request into load options with the measured size, adjusting the config, network
     * policy, RGB_565 permission and scale.
     */
    fun buildRequest(request: LoadRequest, imageSize: ImageSize): LoadOptions {
        // Example: a HARDWARE request whose attached view is not hardware accelerated falls back
        // to ARGB_8888.
        val cfg = if (canUseConfig(request, request.bitmapConfig)) {
            request.bitmapConfig
        } else {
            Bitmap.Config.ARGB_8888
        }

        // While the monitor in second reports offline, the request's network policy is replaced by
        // 4.
        val networkPolicy = if ((second as ConnectivityMonitor).isOnline) {
            request.networkCachePolicy
        } else {
            4
        }

        // RGB_565 stays allowed only when the request asks for it and the chosen config is not
        // ALPHA_8.
        val allowRgb565 = if (request.allowRgb565) {
            cfg != Bitmap.Config.ALPHA_8
        } else {
            false
        }

        val width = imageSize.width
        val undefined = SizeDimension.UNDEFINED
        // If either dimension is UNDEFINED, the request's scale is ignored and 2 is used instead.
        val scale = if (!width.equals(undefined) && !imageSize.height.equals(undefined)) {
            request.scale
        } else {
            2
        }

        return LoadOptions(
            request.context,
            cfg,
            null,
            imageSize,
            scale,
            RequestDefaults.allowInexactSize(request),
            allowRgb565,
            request.premultipliedAlpha,
            null,
            request.headers,
            request.tags,
            request.parameters,
            request.memoryCachePolicy,
            request.diskCachePolicy,
            networkPolicy
        )
    }

    @Synchronized
    fun pollHead(): QueueNode? {
        val head = first as QueueNode?
        if (head != null) {
            first = head.next
            if (first == null) {
                second = null
            }
        }
        return head
    }
}
