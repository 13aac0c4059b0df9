/*
 * Converts user property values to and from a tagged binary form on Java data streams, and maps
 * stored strings to UserPropertyCategory and PropertyOperation values. Each value is an int type
 * tag followed by a payload whose layout depends on the tag, and arrays travel as a JSON string.
 * decodeMap reads a whole map as an int count and then key and value pairs, calling readValue for
 * each value. writeValue writes one tagged value, so the tag constants must stay the same on both
 * sides.
 */
package analytics.storage

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull
import serialization.JsonFactory
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.Serializable

/**
 * Decodes user properties from an array of bytes, writes single property values to a data stream
 * and converts stored names of property categories and operations.
 */
class UserPropertyCodec {
    private val json = JsonFactory.create()

    /**
     * Returns null for null input, and a count of zero or below yields an empty map. Entries keep
     * stream order, and a repeated key keeps its first position but takes the later value.
     */
    fun decodeMap(bytes: ByteArray?): LinkedHashMap<String, Any?>? {
        if (bytes == null) return null
        val map = LinkedHashMap<String, Any?>()
        DataInputStream(ByteArrayInputStream(bytes)).use { d ->
            val size = d.readInt()
            if (size != 0) {
                for (i in 0 until size) {
                    val k = d.readUTF()
                    val v = readValue(d)
                    map[k] = v
                }
            }
        }
        return map
    }

    // Reads a type tag followed by the value; unknown tags yield null
    fun readValue(d: DataInputStream): Serializable? {
        // UNSUPPORTED has no branch of its own, so it also returns null without reading a payload.
        return when (val t = d.readInt()) {
            NULL -> null
            STRING -> d.readUTF()
            INT -> d.readInt()
            LONG -> d.readLong()
            DOUBLE -> d.readDouble()
            FLOAT -> d.readFloat()
            BOOL -> d.readBoolean()
            ARRAY -> {
                val array = json.decodeFromString(JsonArray.serializer(), d.readUTF())
                array
                    .map { el ->
                        (el as? JsonPrimitive)?.let {
                            if (it.isString) it.content
                            else it.longOrNull ?: it.content.toDouble()
                        } ?: error("Array should contains only primitives, given: ${el::class}")
                    }
                    .toTypedArray<Any>()
            }
            else -> null
        }
    }

    fun writeValue(d: DataOutputStream, v: Any?) {
        // Enums are tagged STRING and written with toString, so they read back as plain strings,
        // not enum values.
        d.writeInt(
            when {
                v == null -> NULL
                v is String -> STRING
                v is Enum<*> -> STRING
                v is Int -> INT
                v is Long -> LONG
                v is Double -> DOUBLE
                v is Float -> FLOAT
                v is Boolean -> BOOL
                v is Array<*> -> ARRAY
                else -> UNSUPPORTED
            }
        )
        // Null and unsupported values get only the tag, which matches readValue reading no payload
        // for them.
        when (v) {
            is String -> d.writeUTF(v)
            is Enum<*> -> d.writeUTF(v.toString())
            is Int -> d.writeInt(v)
            is Long -> d.writeLong(v)
            is Double -> d.writeDouble(v)
            is Float -> d.writeFloat(v)
            is Boolean -> d.writeBoolean(v)
            is Array<*> -> {
                val array = v.map { value ->
                    when (value) {
                        is String -> JsonPrimitive(value)
                        is Int -> JsonPrimitive(value)
                        is Long -> JsonPrimitive(value)
                        is Double -> JsonPrimitive(value)
                        is Float -> JsonPrimitive(value)
                        null -> error("Required value was null.")
                        else -> error("Unsupported type of array items, given: ${value::class}")
                    }
                }
                // writeUTF throws UTFDataFormatException if the encoded JSON exceeds 65535 bytes
                // in modified UTF-8.
                d.writeUTF(json.encodeToString(ListSerializer(JsonPrimitive.serializer()), array))
            }
        }
    }

    companion object {
        private const val NULL = 8
        private const val STRING = 1
        private const val INT = 2
        private const val LONG = 3
        private const val DOUBLE = 4
        private const val FLOAT = 5
        private const val BOOL = 6
        private const val UNSUPPORTED = 7

        private const val ARRAY = 9

        @JvmStatic
        fun toUserPropertyCategory(value: String?): UserPropertyCategory? {
            // A null value passes through as null, and an unknown name throws
            // IllegalStateException through error.
            if (value == null) return null
            return when (value) {
                "default" -> UserPropertyCategory.DEFAULT
                "abGroup" -> UserPropertyCategory.AB_GROUP
                "featureFlag" -> UserPropertyCategory.FEATURE_FLAG
                else -> error("Failed to convert String to UserPropertyCategory, unknown value: $value")
            }
        }

        @JvmStatic
        fun toPropertyOperation(value: String?): PropertyOperation? {
            if (value == null) return null
            // The stored names carry a literal dollar prefix, which is escaped in the Kotlin
            // literals, and unknown names throw IllegalStateException.
            return when (value) {
                "\$append" -> PropertyOperation.APPEND
                "\$set" -> PropertyOperation.SET
                "\$increment" -> PropertyOperation.INCREMENT
                else -> error("Failed to convert String to PropertyOperation, unknown value: $value")
            }
        }
    }
}
