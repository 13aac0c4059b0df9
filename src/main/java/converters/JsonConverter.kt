/*
 * Converts plain values into kotlinx JSON trees: toJsonElement picks a form by runtime type, and
 * toJsonArray and toJsonObject call back into it for every element, so nesting of any depth is
 * handled by recursion. Example: mapOf("a" to listOf(1, null)) becomes {"a":[1,null]}.
 */
package converters

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Maps, collections, arrays and primitives as kotlinx JSON trees (the toJson* helpers of the merged AppUtils). */
object JsonConverter {
    @JvmStatic
    fun toJsonArray(collection: Collection<*>): JsonArray {
        // Conversion recurses into nested maps, collections and arrays, so a collection that
        // contains itself never terminates.
        val mappedElements = collection.map { toJsonElement(it) }
        // The mapped elements are copied into a new ArrayList, which the JsonArray wraps.
        return JsonArray(ArrayList(mappedElements))
    }

    @JvmStatic
    fun toJsonElement(value: Any?): JsonElement {
        // Maps and collections are matched before arrays. Primitive arrays are boxed by toList and
        // then converted element by element; any type not listed throws IllegalStateException with
        // the value in the message.
        return when (value) {
            // Null anywhere, including inside a collection or as a map value, becomes JsonNull.
            null -> JsonNull
            is Boolean -> JsonPrimitive(value)
            is Number -> JsonPrimitive(value)
            is String -> JsonPrimitive(value)
            is Enum<*> -> JsonPrimitive(value.toString())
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
        // Every key must be a String, or the cast throws. The LinkedHashMap keeps the source
        // map's iteration order.
        val entries = map.entries.associate { (it.key as String) to toJsonElement(it.value) }
        // Keys that the cast accepted keep their original order in the result.
        return JsonObject(LinkedHashMap(entries))
    }
}
