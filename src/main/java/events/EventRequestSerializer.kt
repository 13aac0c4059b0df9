/*
 * Serializes EventRequest as six indexed elements: kind, the nested client and event parameters,
 * project, name, and a parameters object handled by A_2. The descriptor, childSerializers,
 * serialize and deserialize share the same index order. Unlike the other five elements, kind is
 * optional: it is written only when needed and falls back to EVENT when absent on input.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)

package events

import wc.A_2
import wc.y_2

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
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
 * @see EventRequest
 */
object EventRequestSerializer : GeneratedSerializer<EventRequest> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("ru.tinkoff.events.kit.api.EventRequest", this, 6).apply {
            // isOptional = true matches the EVENT default in the constructor and lets the mask
            // check below ignore index 0.
            addElement("kind", isOptional = true)
            addElement("clientParameters", isOptional = false)
            addElement("eventParameters", isOptional = false)
            addElement("project", isOptional = false)
            addElement("name", isOptional = false)
            addElement("parameters", isOptional = false)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        EventRequestKind.serializer(),
        ClientParametersRequestSerializer,
        EventParametersSerializer,
        String.serializer(),
        String.serializer(),
        A_2
    )

    override fun serialize(encoder: Encoder, value: EventRequest) {
        encoder.encodeStructure(descriptor) {
            // kind is written when the format asks for defaults or when it differs from EVENT. For
            // example, with a JSON instance whose encodeDefaults is off, an EVENT request has no
            // kind field, while any other kind keeps it.
            if (shouldEncodeElementDefault(descriptor, 0) || value.kind != EventRequestKind.EVENT) {
                encodeSerializableElement(descriptor, 0, EventRequestKind.serializer(), value.kind)
            }
            // The nested objects are handed to their own serializers and appear as nested
            // structures under their element names.
            encodeSerializableElement(descriptor, 1, ClientParametersRequestSerializer, value.clientParameters)
            encodeSerializableElement(descriptor, 2, EventParametersSerializer, value.eventParameters)
            encodeStringElement(descriptor, 3, value.project)
            encodeStringElement(descriptor, 4, value.name)
            encodeSerializableElement(descriptor, 5, A_2, value.parameters)
        }
    }

    override fun deserialize(decoder: Decoder): EventRequest = decoder.decodeStructure(descriptor) {
        var kind: EventRequestKind? = null
        var clientParameters: ClientParametersRequest? = null
        var eventParameters: EventParameters? = null
        var project: String? = null
        var name: String? = null
        var parameters: y_2? = null

        // Bit mask of the elements read so far
        var seen = 0
        var needContinue = true
        while (needContinue) {
            val index = decodeElementIndex(descriptor)
            when (index) {
                DECODE_DONE -> {
                    needContinue = false
                }
                0 -> kind = decodeSerializableElement(descriptor, index, EventRequestKind.serializer(), kind)
                1 -> clientParameters =
                    decodeSerializableElement(descriptor, index, ClientParametersRequestSerializer, clientParameters)

                2 -> eventParameters =
                    decodeSerializableElement(descriptor, index, EventParametersSerializer, eventParameters)

                3 -> project = decodeStringElement(descriptor, index)
                4 -> name = decodeStringElement(descriptor, index)
                5 -> parameters = decodeSerializableElement(descriptor, index, A_2, parameters)
                else -> throw UnknownFieldException(index)
            }
            // The guard works as in ClientParametersRequestSerializer and keeps DECODE_DONE out of
            // the mask.
            if (needContinue) seen = seen or (1 shl index)
        }

        // Every element except "kind" is required
        if ((seen and 62) != 62) throwMissingFieldException(seen, 62, descriptor)

        // Mask 62 is binary 111110, bits 1 to 5, so and-ing with it ignores bit 0 and a missing
        // kind passes. For instance, seen = 31 gives 30, so a missing parameters element throws.
        // The elvis then fills in EVENT when kind was never read.
        EventRequest(
            kind ?: EventRequestKind.EVENT,
            clientParameters!!,
            eventParameters!!,
            project!!,
            name!!,
            parameters!!
        )
    }
}
