/*
 * Bundles several unrelated interface implementations behind one class whose kind field is fixed
 * at construction. It covers a Hermes JavaScript executor factory with sampling-profiler hooks,
 * analytics property and event rewriting that turns internal double-underscore keys into public
 * ones, a native library recovery check, and small static helpers for line paths and class-name
 * parsing. The methods share no mutable state apart from the companion's nullable instance slot,
 * so they can be called in any order. Several overrides return fixed values or do nothing, such as
 * the file store returning null and storing nothing.
 */
package app.bridge

import statistevents.AnalyticsEvent
import android.graphics.Path
import com.bumptech.glide.manager.f_2
import com.facebook.hermes.instrumentation.HermesSamplingProfiler
import com.facebook.hermes.reactexecutor.HermesExecutor
import com.facebook.react.bridge.JavaScriptExecutor
import com.facebook.react.bridge.JavaScriptExecutorFactory
import com.facebook.soloader.A_2
import com.facebook.soloader.G_2
import com.facebook.soloader.b_2
import com.facebook.soloader.z_2
import entries.SizedEntry
import events.EventTransformer
import factory.InstanceFactory
import functions.FunctionKind
import functions.FunctionKindArity
import io.sentry.android.core.C_2
import keys.StoreKey
import kotlin.coroutines.g_2
import lifecycle.Shutdownable
import metrics.Action
import names.QualifiedName
import properties.PropertyTransformer
import recovery.LibraryRecoveryStrategy
import sizing.SizeCalculator
import storage.EventFileStore
import media.MultiTypeHelper
import java.io.File

class HermesExecutorFactory(@JvmField val kind: Int) :
    g_2,
    JavaScriptExecutorFactory,
    LibraryRecoveryStrategy,
    InstanceFactory,
    f_2,
    EventFileStore,
    PropertyTransformer,
    EventTransformer,
    SizeCalculator,
    Shutdownable {
    companion object {
        @JvmField
        var instance: HermesExecutorFactory? = null

        @JvmStatic
        fun createLinePath(
            f1: Float,
            f2: Float,
            f3: Float,
            f4: Float,
        ): Path {
            val path = Path()
            // Returns a new Path holding one open segment from (f1, f2) to (f3, f4), so stroking
            // it draws a single line.
            path.moveTo(f1, f2)
            path.lineTo(f3, f4)
            return path
        }

        // Splits a class name into its function kind prefix and the decimal arity that follows it.
        @JvmStatic
        fun parseClassName(
            className: String,
            packageFqName: QualifiedName,
        ): FunctionKindArity? {
            var kind: FunctionKind? = null
            // The first kind whose package matches and whose prefix starts the name wins, so enum
            // order decides between overlapping prefixes.
            for (candidate in FunctionKind.values()) {
                if (candidate.packageName == packageFqName && className.startsWith(candidate.classNamePrefix)) {
                    kind = candidate
                    break
                }
            }
            if (kind == null) {
                return null
            }
            // Everything after the prefix must be one or more ASCII digits. For a kind with prefix
            // "Function", "Function3" gives arity 3, while "Function" (empty remainder) and
            // "Function3a" both yield null.
            val arityText = className.substring(kind.classNamePrefix.length)
            var arity: Int? = null
            if (arityText.isNotEmpty()) {
                var value = 0
                var digitsOnly = true
                for (ch in arityText) {
                    // A Char minus '0' gives an Int, and any character outside '0'..'9' lands
                    // below 0 or at 10 and above, which ends the scan.
                    val digit = ch - '0'
                    if (digit < 0 || digit >= 10) {
                        digitsOnly = false
                        break
                    }
                    value = value * 10 + digit
                }
                if (digitsOnly) {
                    arity = value
                }
            }
            if (arity != null) {
                return FunctionKindArity(kind, arity)
            }
            return null
        }
    }

    /**
     * Secondary constructors ignore their argument and only fix kind.
     */
    constructor(metricsEventSerializer: Action) : this(15)

    constructor(timeProvider: MultiTypeHelper) : this(16)

    override fun create(): JavaScriptExecutor {
        // Each call builds a new HermesExecutor, and nothing is cached between the executors
        // returned.
        return HermesExecutor()
    }

    override fun createInstance(): Any {
        return ArrayList<Any?>()
    }

    // Maps the internal double-underscore fields onto the serialized property keys.
    override fun transformProperty(value: Any, key: String): Pair<String, Any> {
        val result: MutableMap<String, Any> = LinkedHashMap()
        // A non-map value fails this cast. Any missing source key makes requireNotNull throw
        // IllegalArgumentException, and insertion order fixes the output keys as _project, _value,
        // _category, _schema.
        val source = value as Map<Any?, Any?>
        result["_project"] = requireNotNull(source["__project"])
        result["_value"] = requireNotNull(source["__alias_statist_value"])
        result["_category"] = requireNotNull(source["__category"])
        result["_schema"] = requireNotNull(source["__schema"])
        // The caller's key passes through unchanged, and only the value is rewritten.
        return Pair(key, result)
    }

    override fun getFile(key: StoreKey): File? {
        return null
    }

    override fun store(key: StoreKey, event: AnalyticsEvent) {}

    override fun clear() {}

    // Drops internal "__" params and renames the rest through the alias table, if any.
    override fun transformEvent(event: AnalyticsEvent): AnalyticsEvent {
        val params = event.params as LinkedHashMap<Any?, Any?>
        // An alias name found in the params overrides the event's own name.
        var name = params["__alias_statist_name"] as String?
        if (name == null) {
            name = event.name as String
        }
        var aliases = params["__alias_statist_params_name"] as Map<Any?, Any?>?
        if (aliases == null) {
            aliases = emptyMap()
        }
        val publicParams = LinkedHashMap<Any?, Any?>()
        // Every key must be a String or the cast throws. Keys starting with "__", including both
        // alias entries, are left out of the result.
        for (entry in params.entries) {
            val key = entry.key as String
            if (!key.startsWith("__")) {
                publicParams[entry.key] = entry.value
            }
        }
        val renamedPairs = ArrayList<Pair<Any?, Any?>>(publicParams.size)
        for (entry in publicParams.entries) {
            var key: Any? = entry.key as String
            val value = entry.value
            // For example, params {"__alias_statist_params_name": {"sku": "item_id"}, "sku": "A1",
            // "qty": 2} yield {"item_id": "A1", "qty": 2}. Keys without an alias keep their name.
            val alias = aliases[key]
            if (alias != null) {
                key = alias
            }
            renamedPairs.add(Pair(key, value))
        }
        val renamedParams = LinkedHashMap<Any?, Any?>()
        // If an alias equals another kept key, the later pair overwrites the earlier value here.
        renamedParams.putAll(renamedPairs)
        return AnalyticsEvent(name, event.items as List<*>, renamedParams)
    }

    override fun e(): Boolean {
        return true
    }

    override fun recoverMissingLibraries(e: UnsatisfiedLinkError, soSources: Array<A_2>): Boolean {
        // Only z_2 errors are examined, and any other link error returns false at once.
        if (e !is z_2) {
            return false
        }
        C_2.g("SoLoader", "Checking /data/data missing libraries.")
        var recovered = false
        for (soSource in soSources) {
            // Only sources that are G_2 but not b_2 are scanned.
            if (soSource is G_2 && soSource !is b_2) {
                try {
                    for (dso in soSource.f()) {
                        // Each listed library is expected at a path made of its name under
                        // soSource.a.
                        val file = File(soSource.a, dso.a)
                        if (!file.exists()) {
                            C_2.g(
                                "SoLoader",
                                "Missing " + dso.a + " from " + soSource.b() + ", will force prepare.",
                            )
                            // At the first missing file, the source gets d(2) and its scan stops,
                            // but later sources are still checked.
                            soSource.d(2)
                            recovered = true
                            break
                        }
                    }
                } catch (e1: Exception) {
                    C_2.h("SoLoader", "Encountered an exception while recovering from /data/data failure ", e1)
                    // Any exception returns false at once, even if an earlier source was already
                    // marked recovered.
                    return false
                }
            }
        }
        // True only if at least one scanned source had a missing file.
        if (recovered) {
            C_2.g("SoLoader", "Successfully recovered from /data/data disk failure.")
            return true
        }
        C_2.g("SoLoader", "No libraries missing from unpacking so paths while recovering /data/data failure")
        return false
    }

    override fun shutdown() {}

    override fun startSamplingProfiler() {
        HermesSamplingProfiler.enable()
    }

    override fun stopSamplingProfiler(filename: String) {
        // The trace is dumped before the profiler is disabled.
        HermesSamplingProfiler.dumpSampledTraceToFile(filename)
        HermesSamplingProfiler.disable()
    }

    override fun toString(): String {
        // Only kind 2 gets a custom name, and other kinds use the default Object string.
        return when (kind) {
            2 -> "JSIExecutor+HermesRuntime"
            else -> super.toString()
        }
    }

    override fun getSize(item: Any): Int {
        // Items that are not SizedEntry make this cast throw ClassCastException.
        return (item as SizedEntry).size()
    }
}
