package app.bridge

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.IntentSender
import android.os.SystemClock
import android.support.v4.media.session.p_2
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.a0_2
import androidx.fragment.app.D_2
import androidx.profileinstaller.ProfileInstallReceiver

import app.activity.AppContext
import app.classloading.ClassLoading
import app.codec.KotlinClassReader
import app.compat.Drawables
import app.dates.TimestampFormatter
import app.delegate.CompatDelegate
import app.delegate.PanelState
import app.execution.TaskExecutor
import app.factories.ContextInitializer
import app.holders.ValuePair
import app.icons.IconCallback
import app.imageloader.IconLoader
import app.json.JsonStreamWriter
import app.listeners.IconLoadListener
import app.literals.ClassLiteral
import app.lookup.ClassLookupResult
import app.media.StreamSource
import app.menu.CascadingPopup
import app.menu.MenuCallback
import app.menu.MenuItemEntry
import app.menu.MenuModel
import app.menu.MenuPresenterCallback
import app.menu.PopupMenuInfo
import app.menuwidget.ItemHoverListener
import app.metadata.ArgumentVisitor
import app.metadata.ArrayArgumentVisitor
import app.metrics.MetricsEvent
import app.metrics.MetricsReporter
import app.names.ClassRef
import app.names.SymbolName
import app.network.MetricsEventHttpClient
import app.options.BackButtonOptions
import app.options.ButtonOptions
import app.playback.PlaybackConnector
import app.profile.InstallDiagnostics
import app.providers.ServiceProvider
import app.reporting.ErrorReporter
import app.runnables.PendingAction
import app.scheduling.EmptyCallback
import app.scheduling.Schedulers
import screens.ScreenController
import app.serialization.ReflectionSerializer
import app.session.SessionHost
import app.sync.ConsentSource
import app.sync.ConsentType
import app.sync.MeasurementHost
import app.sync.ResponseCallback
import app.sync.ResponseHandler
import app.tasks.MappedTask
import app.time.NtpClock
import app.versions.MetadataVersion
import app.visitors.ArgumentCollector

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationBehavior
import com.google.gson.Gson
import com.pelsalia.ToolbarMenuListener

import io.sentry.ILogger
import io.sentry.JsonSerializable
import io.sentry.ObjectWriter
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.C_2
import io.sentry.protocol.SentryStackFrame
import io.sentry.util.c_2
import io.sentry.vendor.gson.stream.JsonWriter

import java.io.IOException
import java.io.Serializable
import java.net.InetAddress
import java.net.URI
import java.util.ArrayDeque
import java.util.Calendar
import java.util.Collections
import java.util.Currency
import java.util.Date
import java.util.EnumMap
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicIntegerArray

/**
 * The constructors fix the kind: 10 for the HTTP client, 15 for Gson, 0 for the lazy initializer,
 * 1 for a ClassLoader, 5 for a ReflectionSerializer, 8 for a seeded stack and 17 for a copied
 * consent map. In the code shown, only toString reads kind.
 */
class ActionDispatcher(
    @JvmField val kind: Int,
    @JvmField var payload: Any?,
) : MenuPresenterCallback, ObjectWriter, ItemHoverListener, MenuCallback, a0_2, ArgumentVisitor, ResponseCallback,
    ServiceProvider, InstallDiagnostics {

    /**
     * Leaves payload null, so every method that casts payload fails until payload, which is a var,
     * is assigned.
     */
    constructor(marker: Char, kind: Int) : this(kind, null)

    constructor(metricsEventHttpClient: MetricsEventHttpClient) : this(10, metricsEventHttpClient)

    constructor(gson: Gson) : this(15, gson)

    /**
     * Wraps the initializer in a Lazy, so the MetricsReporter that reportLaunchError reads from it
     * is created on the first report, not at construction.
     */
    constructor(context: Context) : this(0, lazy(ContextInitializer(context, 5)))

    /**
     * The Byte argument only selects this overload. Kind 25 gets an empty SparseArray and any
     * other kind an empty EnumMap, which is how fromString makes its empty result with kind 17.
     */
    constructor(kind: Int, marker: Byte) : this(
        kind,
        when (kind) {
            25 -> SparseArray<Any>()
            else -> EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        }
    )

    /**
     * Copies the entries into a new EnumMap, so later setSource calls do not write into the
     * caller's map.
     */
    constructor(map: EnumMap<ConsentType, ConsentSource>) : this(
        17,
        EnumMap<ConsentType, ConsentSource>(ConsentType::class.java).also { it.putAll(map) }
    )

    constructor(classLoader: ClassLoader) : this(1, classLoader)

    /**
     * The serializer becomes the fallback that writeObject uses for values of no known type.
     */
    constructor(maxDepth: Int) : this(5, ReflectionSerializer(maxDepth))

    /**
     * The given map becomes the bottom of the stack and the root container. For example, N("a")
     * and then h("x") pop "a" and store map["a"] = "x".
     */
    constructor(map: HashMap<*, *>) : this(8, ArrayDeque<Any?>().also { it.addLast(map) })

    override fun onAttribute(resource_key: SymbolName?, attribute_descriptor: Any?) {
    }

    override fun resolve(resource_key: SymbolName): ArrayArgumentVisitor? {
        // Only the name "b" gets an ArgumentCollector bound to this instance; every other name
        // returns null.
        return when (resource_key.asString()) {
            "b" -> ArgumentCollector(this, 2)
            else -> null
        }
    }

    // Decides from the configured prefixes whether a class belongs to the app; null when undecided.
    fun isInApp(className: String?): Boolean? {
        // A null or empty name counts as in-app. Includes are checked before excludes, so with
        // include "com.foo" and exclude "com", "com.foo.Bar" gives true and "com.bar.X" gives
        // false. A name matching neither list gives null.
        if (className != null && !className.isEmpty()) {
            val options = payload as SentryOptions
            for (prefix in options.inAppIncludes) {
                if (className.startsWith(prefix)) {
                    return true
                }
            }
            for (prefix in options.inAppExcludes) {
                if (className.startsWith(prefix)) {
                    return false
                }
            }
            return null
        }
        return true
    }

    /**
     * D, K, d, e, h and p all pass their value to addValue and return this so that calls can be
     * chained.
     */
    override fun D(value: Number?): ObjectWriter {
        addValue(value)
        return this
    }

    fun syncTime() {
        val dateFragment = payload as StreamSource
        // The initialized flag and the offset are read under the same lock, so a concurrent update
        // cannot pair one state's flag with the other state's offset. When the clock is not
        // initialized, the fixed constant below is used instead.
        val timeInMillis = synchronized(NtpClock.LOCK) {
            when {
                NtpClock.initialized -> NtpClock.offsetMs
                else -> -9_223_372_036_854_775_807
            }
        }
        // The offset is assigned before processManifest runs, so that processing sees the new
        // value.
        dateFragment.elapsedRealtimeOffsetMs = timeInMillis
        dateFragment.processManifest(true)
    }

    /**
     * F leaves the stack unchanged.
     */
    override fun F(): ObjectWriter {
        return this
    }

    // The stack holds the containers being built: a list takes the value directly,
    // a pending name on top is popped and the value is stored under it in the map below.
    fun addValue(value: Any?) {
        // The top of the stack decides the target. For example, with stack [map, "age"],
        // addValue(3) pops "age" and sets map["age"] = 3, leaving [map]. An empty stack, or a map
        // on top with no pending name, throws the first IllegalStateException.
        val stack = payload as ArrayDeque<Any?>
        val node = stack.peekLast()
        if (node is List<*>) {
            (node as MutableList<Any?>).add(value)
        } else {
            if (node !is String) {
                throw IllegalStateException(
                    "Invalid stack state, expected array or string on top"
                )
            }
            // The name is popped before the parent is checked. A name left alone on the stack, or
            // one sitting above a list, therefore throws one of the two exceptions below.
            val name = stack.removeLast() as String
            val parent = stack.peekLast() ?: throw IllegalStateException("Stack is empty.")
            if (parent !is Map<*, *>) {
                throw IllegalStateException(
                    "Stack element is not a Map."
                )
            }
            (parent as MutableMap<Any?, Any?>)[name] = value
        }
    }

    fun setLeftButton(
        p: ButtonOptions,
        options: IconCallback
    ) {
        // An icon takes precedence and is loaded asynchronously through IconLoader, which reports
        // back through the wrapped callback.
        val hasIcon = p.icon.hasValue()
        val activity = payload as AppContext
        if (hasIcon) {
            val text: String = p.icon.get() as String
            IconLoader.loadIcon(activity, text, IconLoadListener(options))
            return
        }
        // A back button without an icon gets a built-in drawable, and under RTL layout direction
        // the forward arrow is used so that it points the right way. Any other button without an
        // icon never invokes the callback.
        if (p is BackButtonOptions) {
            val decorView = activity.window.decorView
            options.onLoaded(
                Drawables.get(
                    activity,
                    if (decorView.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        com.rnnavigation.R.drawable.rnn_nav_forward
                    } else {
                        com.rnnavigation.R.drawable.rnn_nav_back
                    }
                )
            )
            return
        }
        C_2.u("RNN", "Left button needs to have an icon")
    }

    override fun I(): ObjectWriter {
        val stack = payload as ArrayDeque<Any?>
        stack.addLast(HashMap<String, Any?>())
        return this
    }

    @Throws(IOException::class)
    override fun J(logger: ILogger, value: Any?): ObjectWriter {
        // J routes any value through pushObject, so nested collections and maps become nested
        // containers on the same stack.
        pushObject(logger, value)
        return this
    }

    override fun K(value: Boolean?): ObjectWriter {
        addValue(value)
        return this
    }

    fun reportLaunchError(reason: Exception) {
        // The two launcher exceptions get fixed descriptions. Any other exception combines its
        // class name, message and cause; for example, IllegalStateException("x") with no cause
        // gives "IllegalStateException || x ||| null".
        val errorDescription = when (reason) {
            is ActivityNotFoundException -> "ActivityLauncher.ActivityNotFoundException"
            is IntentSender.SendIntentException -> "ActivityLauncher.SendIntentException"
            else -> "${reason::class.simpleName} || ${reason.message} ||| ${reason.cause}"
        }

        val errorMeasurement = mapOf("errorDescription" to errorDescription)
        val errorParameters = MetricsEvent("launchActivity.error", errorMeasurement)

        // Reading the Lazy's value creates the reporter on first use. The report is passed to
        // ErrorReporter.withScheduler with the background scheduler, then run by TaskExecutor,
        // with EmptyCallback.INSTANCE for success and ReportCallbacks.errorHandler for failures.
        val errorMeasurements = ErrorReporter.withScheduler(
            ((payload as Lazy<*>).value as MetricsReporter).report(errorParameters),
            Schedulers.background()
        )

        TaskExecutor.execute(
            MappedTask(errorMeasurements, ReportCallbacks.mapper),
            EmptyCallback.INSTANCE,
            ReportCallbacks.errorHandler
        )
    }

    @Throws(IOException::class)
    fun writeObject(
        gson: JsonStreamWriter,
        logger: ILogger,
        value: Any?
    ) {
        // The order of the checks matters. Char precedes String, Number also catches AtomicInteger
        // and AtomicLong, JsonSerializable precedes Collection and enum so that such types
        // serialize themselves, and enums are only reached after all the specific types.
        if (value == null) {
            gson.l0()
        } else if (value is Char) {
            gson.h(value.toString())
        } else if (value is String) {
            gson.h(value)
        } else if (value is Boolean) {
            gson.p(value)
        } else if (value is Number) {
            gson.D(value)
        } else if (value is Date) {
            // A Date or TimeZone that fails to convert is logged and handed to gson.l0, so the
            // failure does not propagate to the caller.
            try {
                gson.h(TimestampFormatter.format(value))
            } catch (e: Exception) {
                logger.g(SentryLevel.ERROR, "Error when serializing Date", e)
                gson.l0()
            }
        } else if (value is TimeZone) {
            try {
                gson.h(value.id)
            } catch (e: Exception) {
                logger.g(SentryLevel.ERROR, "Error when serializing TimeZone", e)
                gson.l0()
            }
        } else if (value is JsonSerializable) {
            value.serialize(gson, logger)
        } else if (value is Collection<*>) {
            // Collections and arrays both end in writeCollection; arrays are first copied element
            // by element into a List.
            writeCollection(gson, logger, value)
        } else if (value.javaClass.isArray) {
            // Arrays, primitive ones too, are written through the same path as collections.
            val collection = List(java.lang.reflect.Array.getLength(value)) { java.lang.reflect.Array.get(value, it) }
            writeCollection(gson, logger, collection)
        } else if (value is Map<*, *>) {
            writeMap(gson, logger, value)
        } else if (value is Locale) {
            gson.h(value.toString())
        }
        // AtomicInteger and AtomicLong extend Number and are written above
        else if (value is AtomicIntegerArray) {
            // The AtomicIntegerArray is converted by c_2.a before it goes down the collection
            // path.
            val collection = c_2.a(value)
            writeCollection(gson, logger, collection)
        } else if (value is AtomicBoolean) {
            gson.p(value.get())
        } else if (value is URI) {
            gson.h(value.toString())
        } else if (value is InetAddress) {
            gson.h(value.toString())
        } else if (value is UUID) {
            gson.h(value.toString())
        } else if (value is Currency) {
            gson.h(value.toString())
        } else if (value is Calendar) {
            // The Calendar is turned into a map by c_2.c and written through writeMap like any
            // other map.
            writeMap(gson, logger, c_2.c(value))
        } else if (value.javaClass.isEnum) {
            gson.h(value.toString())
        } else {
            // Unknown types are converted by the ReflectionSerializer payload, and the result is
            // written recursively. If that throws, the fixed string "[OBJECT]" is written in place
            // of the value.
            try {
                val customSerializer = (payload as ReflectionSerializer).serialize(logger, value)
                writeObject(gson, logger, customSerializer)
            } catch (e: Exception) {
                logger.g(SentryLevel.ERROR, "Failed serializing unknown object.", e)
                gson.h("[OBJECT]")
            }
        }
    }

    /**
     * N pushes a pending name; the next value or finished container consumes it through addValue.
     */
    override fun N(name: String): ObjectWriter {
        val stack = payload as ArrayDeque<Any?>
        stack.add(name)
        return this
    }

    @Throws(IOException::class)
    fun writeCollection(
        gson: JsonStreamWriter,
        logger: ILogger,
        collection: Collection<*>
    ) {
        // q and c are called on the writer before the array scope is pushed, and d(1, 2, ']')
        // closes it after the items.
        val jsonWriter = gson.writer as JsonWriter
        jsonWriter.q()
        jsonWriter.c()
        // Opens an array scope directly on the writer, growing its scope stack when full.
        val size = jsonWriter.A
        val scopes = jsonWriter.b
        // The copy must happen before the write. For example, with A == 32 and b.size == 32, b
        // grows to 64 before index 32 is set; without the copy, the write would go out of bounds.
        if (size == scopes.size) {
            jsonWriter.b = scopes.copyOf(size * 2)
        }
        jsonWriter.b[jsonWriter.A++] = 1
        jsonWriter.a.write('['.code)
        for (item in collection) {
            writeObject(gson, logger, item)
        }
        jsonWriter.d(1, 2, ']')
    }

    @Throws(IOException::class)
    fun pushCollection(
        logger: ILogger,
        collection: Collection<*>
    ) {
        // While the new list is on top, addValue appends each item to it. Nested containers pop
        // themselves back into it.
        val stack = payload as ArrayDeque<Any?>
        stack.add(ArrayList<Any?>())
        for (item in collection) {
            pushObject(logger, item)
        }

        // The finished list is popped and handed to its parent container
        val collectionParent = stack.removeLast()
        addValue(collectionParent)
    }

    @Throws(IOException::class)
    fun writeMap(
        gson: JsonStreamWriter,
        logger: ILogger,
        map: Map<*, *>
    ) {
        // Only String keys are written. An entry with any other key is skipped, and neither its
        // name nor its value is written.
        gson.I()
        for (key in map.keys) {
            if (key is String) {
                gson.N(key)
                writeObject(gson, logger, map[key])
            }
        }
        gson.s()
    }

    @Throws(IOException::class)
    fun pushMap(logger: ILogger, map: Map<*, *>) {
        val stack = payload as ArrayDeque<Any?>
        // Each key is pushed as a name just before its value, so that addValue stores the value
        // under that key.
        stack.addLast(HashMap<String, Any?>())

        for (key in map.keys) {
            if (key is String) {
                // If the value turns out to be of unknown type, pushObject drops this name again,
                // so the key is left out of the map.
                stack.add(key)
                pushObject(logger, map[key])
            }
        }
        // The finished map is popped and handed to its parent container
        val mapParent = stack.removeLast()
        addValue(mapParent)
    }

    @Throws(IOException::class)
    fun pushObject(logger: ILogger, value: Any?) {
        // Follows the same order of checks as writeObject, but the results go onto the stack
        // instead of a stream.
        if (value == null) {
            addValue(null)
        } else if (value is Char) {
            addValue(value.toString())
        } else if (value is String) {
            addValue(value)
        } else if (value is Boolean) {
            addValue(value)
        } else if (value is Number) {
            addValue(value)
        } else if (value is Date) {
            try {
                addValue(TimestampFormatter.format(value))
            } catch (e: Exception) {
                logger.g(SentryLevel.ERROR, "Error when serializing Date", e)
                addValue(null)
            }
        } else if (value is TimeZone) {
            try {
                addValue(value.id)
            } catch (e: Exception) {
                logger.g(SentryLevel.ERROR, "Error when serializing TimeZone", e)
                addValue(null)
            }
        } else if (value is JsonSerializable) {
            // The object receives this instance as its writer, so whatever it writes lands on the
            // same stack.
            value.serialize(this, logger)
        } else if (value is Collection<*>) {
            pushCollection(logger, value)
        } else if (value.javaClass.isArray) {
            val collection = List(java.lang.reflect.Array.getLength(value)) { java.lang.reflect.Array.get(value, it) }
            pushCollection(logger, collection)
        } else if (value is Map<*, *>) {
            pushMap(logger, value)
        } else if (value is Locale) {
            addValue(value.toString())
        }
        // AtomicInteger and AtomicLong extend Number and are written above
        else if (value is AtomicIntegerArray) {
            // The AtomicIntegerArray is converted by c_2.a and pushed as a collection.
            val collection = c_2.a(value)
            pushCollection(logger, collection)
        } else if (value is AtomicBoolean) {
            addValue(value.get())
        } else if (value is URI) {
            addValue(value.toString())
        } else if (value is InetAddress) {
            addValue(value.toString())
        } else if (value is UUID) {
            addValue(value.toString())
        } else if (value is Currency) {
            addValue(value.toString())
        } else if (value is Calendar) {
            // The map that c_2.c makes from the Calendar is pushed like any other map.
            pushMap(logger, c_2.c(value))
        } else if (value.javaClass.isEnum) {
            addValue(value.toString())
        } else {
            // Unlike writeObject, there is no reflection fallback here. The object is only logged,
            // nothing is added for it, and its pending name, if any, is dropped.
            logger.k(SentryLevel.WARNING, "Failed serializing unknown object.", value)
            val stack = payload as ArrayDeque<Any?>
            if (stack.peekLast() is String) stack.removeLast()
        }
    }

    // Maps a numeric priority code to the source it came from.
    fun setSourceFromCode(type: ConsentType, code: Int) {
        // Both -20 and 0 map to API, and any code not listed, such as 10, maps to UNSET. A second
        // call for the same type replaces the first.
        val source = when (code) {
            -30 -> ConsentSource.TCF
            -20 -> ConsentSource.API
            -10 -> ConsentSource.MANIFEST
            0 -> ConsentSource.API
            30 -> ConsentSource.INITIALIZATION
            else -> ConsentSource.UNSET
        }
        (payload as EnumMap<ConsentType, ConsentSource>)[type] = source
    }

    /**
     * Replaces any source stored earlier for the type.
     */
    fun setSource(type: ConsentType, source: ConsentSource) {
        (payload as EnumMap<ConsentType, ConsentSource>)[type] = source
    }

    fun usesFallback(): Boolean {
        val host = payload as MeasurementHost
        // An app ID that is present gives false without reading the config. Otherwise the config
        // passes MeasurementHost.checkInitialized before flag 3 is read.
        if (TextUtils.isEmpty(host.appId)) {
            val config = host.config
            MeasurementHost.checkInitialized(config)
            if (config.hasFlag(3)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the index of the first controller whose findChild finds the property, and -1 when
     * none does or the list is empty.
     */
    fun indexOf(property: String): Int {
        val controllers = payload as ArrayList<ScreenController>
        for (i in controllers.indices) {
            if (controllers[i].findChild(property) != null) return i
        }
        return -1
    }

    override fun onItemSelected(item: MenuModel, isShift: Boolean) {
        var menu = item
        // A selection inside a submenu is handled through the panel of its root menu, which is
        // found by identity.
        val rootMenu = menu.rootMenu
        val isSubMenu = rootMenu !== menu
        if (isSubMenu) {
            menu = rootMenu
        }
        val delegate = payload as CompatDelegate
        val panels = delegate.panels
        var panel: PanelState? = null
        if (panels != null) {
            for (candidate in panels) {
                if (candidate != null && candidate.menu === menu) {
                    panel = candidate
                    break
                }
            }
        }
        // For a submenu, the panel-closed callback gets the root menu before the panel is closed
        // with true. A root menu closes its panel with isShift. When no panel matches, nothing
        // happens.
        if (panel != null) {
            if (isSubMenu) {
                delegate.callOnPanelClosed(panel.featureId, panel, rootMenu)
                delegate.closePanel(panel, true)
            } else {
                delegate.closePanel(panel, isShift)
            }
        }
    }

    override fun onResult(code: Int, bundle: Serializable?) {
        // Codes not listed, such as 0 or 9, give an empty message.
        val result: String = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        val TAG = "ProfileInstaller"
        // Only codes 6, 7 and 8 pass the bundle on as a Throwable. The result code is stored on
        // the receiver for every code, including unknown ones.
        if (code == 6 || code == 7 || code == 8) {
            C_2.h(TAG, result, bundle as Throwable?)
        } else {
            Log.d(TAG, result)
        }
        (payload as ProfileInstallReceiver).setResultCode(code)
    }

    /**
     * Builds a new PlaybackConnector on each call from the two halves of the ValuePair.
     */
    override fun create(): Any? {
        val resultText = payload as ValuePair
        return PlaybackConnector(resultText.first as SessionHost, resultText.second as p_2)
    }

    override fun d(value: Long): ObjectWriter {
        addValue(value)
        return this
    }

    override fun e(value: Double): ObjectWriter {
        addValue(value)
        return this
    }

    /**
     * Removes whatever was posted with p0 as the token, which includes the delayed action that
     * scheduleUpdate posts for that menu.
     */
    override fun cancelPending(p0: MenuModel, item: MenuItemEntry?) {
        (payload as CascadingPopup).handler.removeCallbacksAndMessages(p0)
    }

    /**
     * Forwards every argument unchanged to the ResponseHandler payload.
     */
    override fun onFailure(
        url_path: String?,
        timeout: Int,
        appKey: IOException?,
        scratch: ByteArray?,
        status: MutableMap<Any?, Any?>?
    ) {
        (payload as ResponseHandler).handleResponse(url_path, timeout, appKey, scratch, status)
    }

    override fun h(value: String?): ObjectWriter {
        addValue(value)
        return this
    }

    override fun onOpenMenu(menu: MenuModel): Boolean {
        // Only root menus notify the window callback, and only when there is an action bar, a
        // callback and the delegate is not destroyed. The method returns true in every case.
        if (menu === menu.rootMenu) {
            val action = payload as CompatDelegate
            if (action.hasActionBar) {
                val window = action.window.callback
                if (window != null && !action.destroyed) {
                    window.onMenuOpened(108, menu)
                }
            }
        }
        return true
    }

    override fun logCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun k(lenient: Boolean) {
    }

    override fun onItemChanged(p0: MenuModel) {
        // Does nothing when the menu view's S is null.
        val ahBottomItem = (payload as ActionMenuView).S
        if (ahBottomItem != null) ahBottomItem.l(p0)
    }

    override fun m(): String? {
        return null
    }

    override fun n() {
        val interpolator = AHBottomNavigationBehavior.i
        val behavior = payload as AHBottomNavigationBehavior<*>
    }

    override fun onMenuItemClick(p0: MenuModel, p1: MenuItem): Boolean {
        // A null a0 gives false. The CopyOnWriteArrayList iterator works on a snapshot, so
        // providers added or removed while looping are not seen.
        val menuItem = (payload as ActionMenuView).a0
        if (menuItem != null) {
            val toolbar = (menuItem as ToolbarMenuListener).toolbar as Toolbar
            val iterator = (toolbar.h0.A_3 as CopyOnWriteArrayList<*>).iterator()
            // True as soon as one registered provider handles the selection
            do {
                if (!iterator.hasNext()) {
                    return false
                }
            } while (!(iterator.next() as D_2).a.p())
            return true
        }
        return false
    }

    override fun p(value: Boolean): ObjectWriter {
        addValue(value)
        return this
    }

    override fun scheduleUpdate(p0: MenuModel, p1: MenuItemEntry?) {
        val menuPresenter = payload as CascadingPopup
        val handler = menuPresenter.handler
        // The null token clears every pending callback on the handler, not only those for p0.
        handler.removeCallbacksAndMessages(null)
        val menuPresenterCallbackList = menuPresenter.showingMenus
        var callbackIndex = -1
        // Finds p0 among the showing menus by identity. If p0 is not showing, the method returns
        // with the handler already cleared.
        for (i in menuPresenterCallbackList.indices) {
            if (p0 === (menuPresenterCallbackList[i] as PopupMenuInfo).menu) {
                callbackIndex = i
                break
            }
        }
        if (callbackIndex == -1) return
        val nextIndex = callbackIndex + 1
        // The next menu, or null when p0 is last. For example, with [A, B], A gives B and B gives
        // null.
        val menuPresenterCallbackIndex = if (nextIndex < menuPresenterCallbackList.size) {
            menuPresenterCallbackList[nextIndex] as PopupMenuInfo
        } else null
        val showMessage = PendingAction(this, menuPresenterCallbackIndex, p1, p0, 2)
        // Posting with p0 as the token lets cancelPending remove this action during the 200 ms
        // before it runs.
        menuPresenter.handler.postAtTime(
            showMessage,
            p0,
            SystemClock.uptimeMillis() + 200L
        )
    }

    fun resolveClass(classId: ClassRef, jvmMetadataVersion: MetadataVersion): ClassLookupResult? {
        val className = classId.relativeClassName.asString()
        // Nested classes use '$' on the JVM. For example, relativeClassName "Outer.Inner" in
        // package "com.x" becomes "com.x.Outer$Inner", and in the root package just "Outer$Inner".
        val jvmClassName = className.replace('.', '$')
        val jvmClassId = if (!classId.packageName.isRoot) "${classId.packageName}.$jvmClassName" else jvmClassName
        // Returns null both when the class cannot be loaded and when KotlinClassReader gives no
        // result for it.
        val clazz = ClassLoading.tryLoadClass(payload as ClassLoader, jvmClassId)
        if (clazz != null) {
            val reflectedClass = KotlinClassReader.create(clazz)
            if (reflectedClass != null) {
                return ClassLookupResult(reflectedClass)
            }
        }
        return null
    }

    override fun s(): ObjectWriter {
        // s pops the finished container and hands it to what lies below. For example, [root,
        // "user", map] ends as root["user"] = map.
        addValue((payload as ArrayDeque<Any?>).removeLast())
        return this
    }

    // Frames of the current call stack, limited to in-app frames when any are marked as such.
    fun getInAppCallStack(): List<SentryStackFrame> {
        // A fresh exception captures the current call stack. Frames of io.sentry classes, other
        // than the samples and mobile packages, are dropped, and an empty trace gives an empty
        // list.
        val frames = getStackFrames(Exception().stackTrace, false)
        val result: List<SentryStackFrame>
        if (frames == null) {
            result = Collections.emptyList()
        } else {
            var inAppFrames = ArrayList<SentryStackFrame>(frames.size)
            for (frame in frames) {
                // Only frames whose flag, set from isInApp, is exactly true pass; frames where
                // isInApp gave null or false do not.
                if (true == frame.I) {
                    inAppFrames.add(frame)
                }
            }
            if (inAppFrames.isEmpty()) {
                // When no frame is marked, the fallback keeps every frame except those whose class
                // name, stored in D, starts with a platform prefix. Frames with a null class name
                // are kept.
                inAppFrames = ArrayList(frames.size)
                for (frame in frames) {
                    val module = frame.D
                    if (module != null && (module.startsWith("sun.") || module.startsWith("java.")
                                || module.startsWith("android.") || module.startsWith("com.android."))
                    ) {
                        continue
                    }
                    inAppFrames.add(frame)
                }
            }
            result = inAppFrames
        }
        return result
    }

    // Encodes every consent type's source as one symbol after a leading '1'.
    override fun toString(): String {
        when (kind) {
            // The result has one character per ConsentType after the '1', and a missing entry is
            // written as UNSET's symbol. Instances of any other kind use the default
            // Object.toString.
            17 -> {
                val builder = StringBuilder("1")
                for (type in ConsentType.values()) {
                    var source = (payload as EnumMap<ConsentType, ConsentSource>)[type]
                    if (source == null) {
                        source = ConsentSource.UNSET
                    }
                    builder.append(source.symbol)
                }
                return builder.toString()
            }

            else -> return super.toString()
        }
    }

    // Converts stack trace elements into frames, newest last, capped at 100.
    fun getStackFrames(elements: Array<out StackTraceElement?>?, includeSentryFrames: Boolean): ArrayList<SentryStackFrame>? {
        // Null or empty input gives null rather than an empty list.
        if (elements != null && elements.size > 0) {
            val frames = ArrayList<SentryStackFrame>()
            for (element in elements) {
                if (element != null) {
                    val className = element.className
                    // Frames of io.sentry classes are dropped unless includeSentryFrames is set,
                    // but the samples and mobile packages are always kept.
                    if (includeSentryFrames || !className.startsWith("io.sentry.") || className.startsWith("io.sentry.samples.")
                        || className.startsWith("io.sentry.mobile.")
                    ) {
                        val frame = SentryStackFrame()
                        frame.I = isInApp(className)
                        frame.D = className
                        frame.C = element.methodName
                        frame.B = element.fileName
                        // A negative line number, which StackTraceElement uses when none is known,
                        // leaves E unset.
                        if (element.lineNumber >= 0) {
                            frame.E = element.lineNumber
                        }
                        frame.K = element.isNativeMethod
                        frames.add(frame)
                        // The cap counts only kept frames and applies before reversing, so the 100
                        // innermost kept frames are the ones retained.
                        if (frames.size >= 100) {
                            break
                        }
                    }
                }
            }
            Collections.reverse(frames)
            return frames
        }
        return null
    }

    override fun onReady() {
    }

    override fun findDescriptor(internalName: ClassRef?, qualifiedName: SymbolName?): ArgumentVisitor? {
        return null
    }

    override fun onEvent(
        identifier_kind: SymbolName?,
        identifier: ClassRef?,
        callback_instance: SymbolName?
    ) {
    }

    override fun onCallback(
        of: SymbolName?,
        f: ClassLiteral?
    ) {
    }

    override fun z(indent: String?) {
    }

    companion object {
        // Parses the form produced by toString; anything else yields an empty map.
        @JvmStatic
        fun fromString(value: String): ActionDispatcher {
            val map = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
            // The string must be longer than the number of consent types and start with '1'. The
            // output of toString is exactly one longer, so it passes this check. For example, with
            // two types, "1ab" passes, and anything after the last type's character is ignored.
            if (value.length > ConsentType.values().size && value[0] == '1') {
                val types = ConsentType.values()
                var index = 1
                for (type in types) {
                    val next = index + 1
                    val symbol = value[index]
                    var source = ConsentSource.UNSET
                    // A symbol that matches no ConsentSource gives UNSET for that type, so
                    // malformed characters do not throw.
                    for (candidate in ConsentSource.values()) {
                        if (candidate.symbol == symbol) {
                            source = candidate
                            break
                        }
                    }
                    map[type] = source
                    index = next
                }
                // The map is copied again by the EnumMap constructor, and the result has kind 17,
                // so toString encodes it.
                return ActionDispatcher(map)
            }
            // A failed check gives an empty consent map with kind 17; no exception is thrown.
            return ActionDispatcher(17, 0.toByte())
        }
    }
}
