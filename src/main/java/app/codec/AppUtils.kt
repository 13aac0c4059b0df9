/*
 * Collects static helpers for a runtime: byte and stream copying, hex encoding, array widening,
 * Android logging and view-size checks, parsing of shared-element transitions from JSON, and
 * conversion of plain Kotlin values into the app's own JSON tree. The JSON converters are mutually
 * recursive. toJsonElement dispatches on the runtime type and hands maps and collections to
 * toJsonObject and toJsonArray, which call back into it for every child. Both logging helpers
 * prefix the caller's tag with "TRuntime." and do nothing unless Android reports that tag as
 * loggable at the needed level. The null-contract helper only builds an exception message and
 * throws it, so it never returns normally.
 */
package app.codec

import app.tagged.TaggedHolder
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import app.names.NamedValue
import app.bytes.ByteReader
import app.bytes.ByteWriter
import io.sentry.android.core.SentryLogcatAdapter
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.lang.reflect.Proxy
import org.json.JSONObject
import app.metadata.RequirementTable
import app.requirements.Requirements
import app.params.NumberParam
import app.params.TextParam
import app.jsontree.JsonArray
import app.jsontree.JsonElement
import app.jsontree.JsonLiteral
import app.jsontree.JsonNull
import app.jsontree.JsonObject
import app.jsontree.JsonPrimitives
import app.modules.DefaultModule
import app.modules.ModuleRegistry
import app.wrappers.ModuleWrapper
import app.proxy.ProxyHandler
import app.transitions.SharedElementTransition
import app.transitions.TransitionSet
import app.readers.JsonReaders
import app.numbers.JsonNumbers
import app.interpolators.InterpolatorParser

abstract class AppUtils {

    abstract fun getCount(): Int

    abstract fun isEnabled(): Boolean

    companion object {
        @JvmField
        public var cache: TaggedHolder? = null

        /**
         * Throws the error for a violated @NotNull contract of the type checking procedure;
         * [index] selects the parameter or return value and the method named in the message.
         */
        @JvmStatic
        fun reportNullViolation(index: Int) {
            // Indexes 7 and 10 describe a null return value: they use the two-slot "must not
            // return" format and end in IllegalStateException, while every other index reports a
            // parameter with three slots and IllegalArgumentException.
            val isReturnValue = index == 7 || index == 10
            val format = if (!isReturnValue) "Argument for @NotNull parameter '%s' of %s.%s must not be null"
            else "@NotNull method %s.%s must not return null"
            val args = arrayOfNulls<Any>(if (!isReturnValue) 3 else 2)
            // Slot 0 holds the parameter name, or the class name for return-value cases; for
            // example index 11 yields "Argument for @NotNull parameter 'type1' of
            // kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckingProcedure.equalTypes must
            // not be null".
            args[0] = when (index) {
                1, 3, 18, 20 -> "supertype"
                4 -> "typeCheckingProcedureCallbacks"
                5, 8, 23 -> "parameter"
                6, 9 -> "argument"
                7, 10 -> "kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckingProcedure"
                11 -> "type1"
                12 -> "type2"
                13 -> "typeParameter"
                14 -> "typeArgument"
                15 -> "typeParameterVariance"
                16 -> "typeArgumentVariance"
                21 -> "subtypeArgumentProjection"
                22 -> "supertypeArgumentProjection"
                else -> "subtype"
            }
            // For return-value cases slot 1 becomes the method name, so index 7 reads "@NotNull
            // method
            // kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckingProcedure.getOutType must
            // not return null".
            args[1] = when (index) {
                7 -> "getOutType"
                10 -> "getInType"
                else -> "kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckingProcedure"
            }
            // Indexes 7 and 10 must leave slot 2 alone because their array has only two elements;
            // writing it would throw ArrayIndexOutOfBoundsException in place of the contract
            // message.
            when (index) {
                5, 6 -> args[2] = "getOutType"
                7, 10 -> {}
                8, 9 -> args[2] = "getInType"
                11, 12 -> args[2] = "equalTypes"
                13, 14, 15, 16 -> args[2] = "getEffectiveProjectionKind"
                17, 18 -> args[2] = "isSubtypeOf"
                19, 20 -> args[2] = "checkSubtypeForTheSameConstructor"
                21, 22, 23 -> args[2] = "capture"
                else -> args[2] = "findCorrespondingSupertype"
            }
            val message = String.format(format, *args)
            throw if (!isReturnValue) IllegalArgumentException(message) else IllegalStateException(message)
        }

        /**
         * Asserts that explicit sizes are used to render this catalyst view.
         * This particularly requires that neither of the two size dimensions is left unspecified
         * by the parent.
         * This should always be the case normally, so when it isn't the case this method will throw an [IllegalStateException]
         */
        @JvmStatic
        fun requireExplicitSize(widthSpec: Int, heightSpec: Int) {
            val widthMode = View.MeasureSpec.getMode(widthSpec)
            val heightMode = View.MeasureSpec.getMode(heightSpec)

            // Only UNSPECIFIED is rejected; EXACTLY and AT_MOST specs both pass, so a bounded but
            // non-exact parent size is accepted.
            if (widthMode == View.MeasureSpec.UNSPECIFIED || heightMode == View.MeasureSpec.UNSPECIFIED) {
                throw IllegalStateException("A catalyst view must have an explicit width and height given to it. This should normally happen as part of the standard catalyst UI framework.")
            }
        }

        @JvmStatic
        fun toHex(bytes: ByteArray): String {
            // Each byte becomes exactly two hex digits, so this capacity is never exceeded.
            val result = StringBuilder(bytes.size * 2)
            var i = 0

            while (i < bytes.size) {
                // The formatter treats a Byte argument as unsigned for %x, so -1 becomes "ff"
                // rather than a sign-extended value; [0x0A, -1] gives "0aff" and an empty array
                // gives "".
                result.append(String.format("%02x", bytes[i]))
                i++
            }

            return result.toString()
        }

        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            // A null argument is a no-op.
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (rethrown: RuntimeException) {
                    throw rethrown
                } catch (ignored: Exception) {
                }
            }
        }

        @JvmStatic
        fun toLongArray(value: Serializable?): LongArray? {
            // An IntArray is widened element by element into a new LongArray, so [1, -2] becomes
            // [1L, -2L]; a LongArray comes back as the same instance, and any other value,
            // including null, yields null.
            if (value is IntArray) {
                val longArray = LongArray(value.size)
                val intArray = value
                for (i in intArray.indices) {
                    longArray[i] = intArray[i].toLong()
                }
                return longArray
            } else {
                return if (value is LongArray) value else null
            }

        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyBytes(inputStream: ByteReader, outputStream: ByteWriter, bytesToCopy: Int) {
            // Data moves in chunks of at most 8192 bytes through one reused buffer.
            val buffer = ByteArray(8192)
            var remainingBytes = bytesToCopy
            while (remainingBytes > 0) {
                // The request never exceeds what remains, so exactly bytesToCopy bytes are asked
                // for in total; 10000 bytes go as 8192 then 1808, and a zero or negative count
                // copies nothing.
                val requestBytes = Math.min(remainingBytes, 8192)
                val bytesRead = inputStream.read(buffer, 0, requestBytes)
                // A single read that returns fewer bytes than requested, including end of input,
                // aborts with IOException without a retry, and chunks already written stay in the
                // output.
                if (bytesRead != requestBytes) {
                    throw IOException("Failed to copy the given amount of bytes from the inputstream to the output stream.")
                }
                remainingBytes -= bytesRead
                outputStream.write(buffer, 0, bytesRead)
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(input: InputStream, output: OutputStream) {
            val buffer = ByteArray(8192)
            // Copying runs until read reports -1; neither stream is flushed or closed here, so the
            // caller keeps ownership of both.
            var bytesRead = input.read(buffer)
            while (bytesRead != -1) {
                output.write(buffer, 0, bytesRead)
                bytesRead = input.read(buffer)
            }
        }

        @JvmStatic
        fun toRequirements(requirementTable: RequirementTable): Requirements {
            // An empty table maps to the shared Requirements.EMPTY constant instead of a new
            // instance.
            return if (requirementTable.requirementList.size == 0)
                Requirements.EMPTY
            else
                Requirements(requirementTable.requirementList)
        }

        @JvmStatic
        fun createAnnotationProxy(
            annotationType: Class<*>,
            values: Map<*, *>,
            memberNames: List<*>
        ): Any {
            // Both lazies are handed to ProxyHandler unevaluated, so the unchecked cast of values
            // and the Retention lookup run only when the handler reads them.
            val valuesLazy = lazy { values as Map<String, Any?> };
            val annotationLazy = lazy { annotationType.getAnnotation(Retention::class.java) };

            // The proxy is defined in the annotation's own class loader and implements only the
            // annotation interface, so the result can be cast to annotationType.
            val classLoader = annotationType.classLoader
            val interfaces =  arrayOf(annotationType)
            return Proxy.newProxyInstance(
                classLoader,
                interfaces, ProxyHandler(annotationType, values, annotationLazy, valuesLazy,memberNames)
            )
        }

        @JvmStatic
        fun logDebug(data: Any?, loggerTag: String, format: String) {
            val tag = "TRuntime.$loggerTag"
            // Checking isLoggable first skips formatting when debug output for this tag is off;
            // data is the only argument passed to format.
            if (Log.isLoggable(tag, Log.DEBUG)) {
                Log.d(tag, String.format(format, data))
            }
        }

        @JvmStatic
        fun logError(loggerTag: String, message: String?, exception: Exception?) {
            val tag = "TRuntime.$loggerTag"
            if (Log.isLoggable(tag, Log.ERROR)) {
                // Errors go through Sentry's logcat adapter rather than Log.e directly, and only
                // when the tag is loggable at ERROR.
                SentryLogcatAdapter.e(tag, message, exception)
            }
        }

        @JvmStatic
        fun parseTransitions(json: JSONObject): TransitionSet {
            val transitionSet = TransitionSet(0)
            val transitionsArray = json.optJSONArray("sharedElementTransitions")

            // A missing or empty "sharedElementTransitions" array yields the empty set; both
            // branches return the same object.
            if (transitionsArray != null && transitionsArray.length() != 0) {

                for (i in 0..<transitionsArray.length()) {
                    val transitionJson = transitionsArray.getJSONObject(i)

                    // Each transition starts with default ids, timing params and a linear
                    // interpolator, which the reads from the entry below replace.
                    val transition = SharedElementTransition()
                    transition.fromId = TextParam()
                    transition.toId = TextParam()
                    transition.duration = NumberParam(0, 3)
                    transition.startDelay = NumberParam(0, 3)
                    transition.interpolator = LinearInterpolator()

                    if (transitionJson != null) {
                        transition.fromId = JsonReaders.readId(transitionJson, "fromId")
                        transition.toId = JsonReaders.readId(transitionJson, "toId")
                        transition.duration = JsonNumbers.readValue(transitionJson, "duration")
                        transition.startDelay = JsonNumbers.readValue(transitionJson, "startDelay")
                        transition.interpolator = InterpolatorParser.parseInterpolator(transitionJson)
                    }

                    // Transitions are appended in array order.
                    transitionSet.transitions.add(transition)
                }

                return transitionSet
            } else {
                return transitionSet
            }
        }

        @JvmStatic
        fun registerModule(registry: ModuleRegistry) {
            registry.register(ModuleWrapper(DefaultModule()))
        }

        /**
         * With [flag] set, returns null when [option1] is in [options] and [option3] is [option2];
         * else [option3], or, when [option3] is null, the first of [option1] and [option2] found in
         * [options]. Without [flag], returns the only element of [options] with [option3] added, or null.
         */
        @JvmStatic
        fun resolveEnumSelection(options: Set<Enum<*>?>, option1: Enum<*>?, option2: Enum<*>?, option3: Enum<*>?, flag: Boolean): Any? {
            if (flag) {
                var selected: Enum<*>? = null

                // When the flag is set, option1 takes priority over option2 if options holds both.
                if (options.contains(option1)) {
                    selected = option1
                } else if (options.contains(option2)) {
                    selected = option2
                }

                var result: Enum<*>? = option3

                // Example: options {A}, option1 A, option2 B and option3 B give selected A and a
                // null result; with options {B} and option3 null, selected is B and is returned.
                if (selected == option1 && option3 == option2) {
                    result = null
                } else if (option3 == null) {
                    result = selected
                }

                return result
            } else {
                // Example: options {A} with option3 A stays {A} and returns A, but option3 B makes
                // {A, B} and returns null; an empty set with a null option3 also returns null.
                val filteredOptions = if (option3 != null) (options + option3).toSet() else options
                return filteredOptions.singleOrNull()
            }
        }

        @JvmStatic
        fun newName(name: String): NamedValue {
            return NamedValue(name)
        }

        @JvmStatic
        fun toJsonArray(collection: Collection<*>): JsonArray {
            // The array keeps the collection's iteration order.
            val mappedElements = collection.map { toJsonElement(it) }
            return JsonArray(ArrayList(mappedElements))
        }

        @JvmStatic
        fun toJsonElement(value: Any?): JsonElement {
            // Enums are written as their toString() text, and primitive arrays are boxed via
            // toList so each element is dispatched again through this function; any type not
            // matched throws IllegalStateException.
            return when (value) {
                null -> JsonNull
                is Boolean -> {
                    val adapter = JsonPrimitives.primitiveAdapter
                    JsonLiteral(value, false)
                }
                is Number -> JsonPrimitives.fromNumber(value)
                is String -> JsonPrimitives.fromString(value)
                is Enum<*> -> JsonPrimitives.fromString(value.toString())
                is Map<*, *> -> toJsonObject(value)
                is Collection<*> -> toJsonArray(value)
                is Array<*> -> JsonArray(value.map { toJsonElement(it) })
                is ByteArray -> toJsonArray(value.toList())
                is CharArray -> toJsonArray(value.toList())
                is ShortArray -> toJsonArray(value.toList())
                is IntArray -> toJsonArray(value.toList())
                is LongArray -> toJsonArray(value.toList())
                is FloatArray -> toJsonArray(value.toList())
                is DoubleArray -> toJsonArray(value.toList())
                is BooleanArray -> toJsonArray(value.toList())
                else -> throw IllegalStateException("Can't serialize unknown type: $value")
            }
        }

        @JvmStatic
        fun toJsonObject(map: Map<*, *>): JsonObject {
            // Every key must be a String, since a null or other key makes the cast throw; entries
            // keep the source map's iteration order because associate and LinkedHashMap both
            // preserve insertion order.
            val entries = map.entries.associate { (it.key as String) to toJsonElement(it.value) }
            return JsonObject(LinkedHashMap(entries))
        }
    }
}
