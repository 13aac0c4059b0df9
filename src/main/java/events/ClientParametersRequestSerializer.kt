/*
 * Serializes ClientParametersRequest by mapping its twenty properties to indexed elements 0 to 19.
 * The descriptor fixes the element names and order, childSerializers gives the matching serializer
 * for each index, and serialize and deserialize walk the same indices. Deserialization gathers
 * values in local variables and records each index it reads in a bit mask. It builds the object
 * only after all twenty elements have appeared.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)

package events

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * @see ClientParametersRequest
 */
object ClientParametersRequestSerializer : GeneratedSerializer<ClientParametersRequest> {
    /**
     * Formats such as JSON see the serial name and element names set here. The index passed to
     * every encode and decode call below refers to this list, so reordering it means changing all
     * three methods together.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "ru.tinkoff.events.kit.api.ClientParametersRequest",
            ClientParametersRequestSerializer,
            20
        ).apply {
            // Every element is marked non-optional, the nullable ones included, so each must
            // appear in the input even when its value is null.
            addElement("ssoId", false)
            addElement("sessionStartTime", false)
            addElement("sessionId", false)
            addElement("client", false)
            addElement("clientVersion", false)
            addElement("deviceId", false)
            addElement("locationLng", false)
            addElement("locationLat", false)
            addElement("deviceBrand", false)
            addElement("deviceModel", false)
            addElement("deviceCarrier", false)
            addElement("deviceManufacturer", false)
            addElement("osVersion", false)
            addElement("osName", false)
            addElement("language", false)
            addElement("screenWidth", false)
            addElement("screenHeight", false)
            addElement("sdkVersion", false)
            addElement("codegenVersion", false)
            addElement("clientBundle", false)
        }

    /**
     * There is one serializer per element in descriptor order; the nullable wrappers sit at
     * indices 0, 6, 7, 10 and 18, which match the nullable properties.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer().nullable,
            Long.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Double.serializer().nullable,
            Double.serializer().nullable,
            String.serializer(),
            String.serializer(),
            String.serializer().nullable,
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Int.serializer(),
            Int.serializer(),
            String.serializer(),
            String.serializer().nullable,
            String.serializer()
        )

    override fun serialize(encoder: Encoder, value: ClientParametersRequest) {
        // Elements are written in index order. Nullable properties go through
        // encodeNullableSerializableElement with the plain String or Double serializer, which
        // handles the null case itself.
        encoder.encodeStructure(descriptor) {
            encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.ssoId)
            encodeLongElement(descriptor, 1, value.sessionStartTime)
            encodeStringElement(descriptor, 2, value.sessionId)
            encodeStringElement(descriptor, 3, value.client)

            encodeStringElement(descriptor, 4, value.clientVersion)
            encodeStringElement(descriptor, 5, value.deviceId)
            encodeNullableSerializableElement(descriptor, 6, Double.serializer(), value.locationLng)
            encodeNullableSerializableElement(descriptor, 7, Double.serializer(), value.locationLat)
            encodeStringElement(descriptor, 8, value.deviceBrand)
            encodeStringElement(descriptor, 9, value.deviceModel)
            encodeNullableSerializableElement(descriptor, 10, String.serializer(), value.deviceCarrier)
            encodeStringElement(descriptor, 11, value.deviceManufacturer)
            encodeStringElement(descriptor, 12, value.osVersion)
            encodeStringElement(descriptor, 13, value.osName)
            encodeStringElement(descriptor, 14, value.language)
            encodeIntElement(descriptor, 15, value.screenWidth)
            encodeIntElement(descriptor, 16, value.screenHeight)
            encodeStringElement(descriptor, 17, value.sdkVersion)
            encodeNullableSerializableElement(descriptor, 18, String.serializer(), value.codegenVersion)
            encodeStringElement(descriptor, 19, value.clientBundle)
        }
    }

    /**
     * Reads elements in whatever order the decoder reports them until DECODE_DONE, then checks the
     * bit mask and builds the object.
     */
    override fun deserialize(decoder: Decoder): ClientParametersRequest = decoder.decodeStructure(descriptor) {
        // Locals start as null or zero. The zero values of sessionStartTime, screenWidth and
        // screenHeight never reach the constructor, because the mask check below requires those
        // elements to have been read.
        var ssoId: String? = null
        var sessionStartTime = 0L
        var sessionId: String? = null
        var client: String? = null
        var clientVersion: String? = null
        var deviceId: String? = null
        var locationLng: Double? = null
        var locationLat: Double? = null
        var deviceBrand: String? = null
        var deviceModel: String? = null
        var deviceCarrier: String? = null
        var deviceManufacturer: String? = null
        var osVersion: String? = null
        var osName: String? = null
        var language: String? = null
        var screenWidth = 0
        var screenHeight = 0
        var sdkVersion: String? = null
        var codegenVersion: String? = null
        var clientBundle: String? = null

        // Bit mask of the elements read so far
        var seen = 0
        // needContinue ends the loop after DECODE_DONE and also guards the mask update at the
        // bottom of each pass.
        var needContinue = true
        while (needContinue) {
            // decodeElementIndex returns the descriptor index of the next element, or DECODE_DONE
            // at the end of the structure.
            val index = decodeElementIndex(descriptor)
            when (index) {
                DECODE_DONE -> {
                    needContinue = false
                }
                // The current value is passed in as the previous one. If the decoder reports an
                // index twice, the later value replaces the earlier one and its bit is simply set
                // again.
                0 -> ssoId = decodeNullableSerializableElement(descriptor, index, String.serializer(), ssoId)
                1 -> sessionStartTime = decodeLongElement(descriptor, index)
                2 -> sessionId = decodeStringElement(descriptor, index)
                3 -> client = decodeStringElement(descriptor, index)

                4 -> clientVersion = decodeStringElement(descriptor, index)
                5 -> deviceId = decodeStringElement(descriptor, index)
                6 -> locationLng =
                    decodeNullableSerializableElement(descriptor, index, Double.serializer(), locationLng)

                7 -> locationLat =
                    decodeNullableSerializableElement(descriptor, index, Double.serializer(), locationLat)

                8 -> deviceBrand = decodeStringElement(descriptor, index)
                9 -> deviceModel = decodeStringElement(descriptor, index)
                10 -> deviceCarrier =
                    decodeNullableSerializableElement(descriptor, index, String.serializer(), deviceCarrier)

                11 -> deviceManufacturer = decodeStringElement(descriptor, index)
                12 -> osVersion = decodeStringElement(descriptor, index)
                13 -> osName = decodeStringElement(descriptor, index)
                14 -> language = decodeStringElement(descriptor, index)
                15 -> screenWidth = decodeIntElement(descriptor, index)
                16 -> screenHeight = decodeIntElement(descriptor, index)
                17 -> sdkVersion = decodeStringElement(descriptor, index)
                18 -> codegenVersion =
                    decodeNullableSerializableElement(descriptor, index, String.serializer(), codegenVersion)

                19 -> clientBundle = decodeStringElement(descriptor, index)
                else -> throw UnknownFieldException(index)
            }
            // The guard keeps DECODE_DONE (-1) out of the mask. JVM shifts use only the low five
            // bits, so 1 shl -1 would set bit 31 and the equality check below would always fail.
            if (needContinue) seen = seen or (1 shl index)
        }

        // All elements are required
        if (seen != 0xfffff) throwMissingFieldException(seen, 0xfffff, descriptor)

        // 0xfffff is 2^20 - 1, the twenty low bits. If deviceId at index 5 is missing, seen is
        // 0xfffdf and throwMissingFieldException reports it. Past that check each !! holds,
        // because decodeStringElement returned a non-null String for that element, while the
        // nullable properties pass through as read.
        ClientParametersRequest(
            ssoId,
            sessionStartTime,
            sessionId!!,
            client!!,
            clientVersion!!,
            deviceId!!,
            locationLng,
            locationLat,
            deviceBrand!!,
            deviceModel!!,
            deviceCarrier,
            deviceManufacturer!!,
            osVersion!!,
            osName!!,
            language!!,
            screenWidth,
            screenHeight,
            sdkVersion!!,
            codegenVersion,
            clientBundle!!
        )
    }
}
