/*
 * Builds the enum serializer for EventRequestKind by giving each enum constant a fixed serial name
 * and registering it on an EnumDescriptor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package events

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.EnumDescriptor
import kotlinx.serialization.internal.EnumSerializer

/**
 * Builds the serializer of [EventRequestKind] with the serial names of its entries.
 */
object EventRequestKindDescriptor : () -> KSerializer<EventRequestKind> {
    override fun invoke(): KSerializer<EventRequestKind> {
        val values = EventRequestKind.values()
        // Names pair with values() by position, so the first constant serializes as "event" and
        // the second as "userProperties". A constant beyond this array falls back to its Kotlin
        // name.
        val names = arrayOf<String?>("event", "userProperties")
        val annotations = arrayOf<Array<Annotation>?>(null, null)

        val descriptor = EnumDescriptor("ru.tinkoff.events.kit.api.EventRequestKind", values.size)
        values.forEachIndexed { index, value ->
            descriptor.addElement(names.getOrNull(index) ?: value.name, false)
            annotations.getOrNull(index)?.forEach { annotation ->
                descriptor.pushAnnotation(annotation)
            }
        }
        return EnumSerializer("ru.tinkoff.events.kit.api.EventRequestKind", values, descriptor)
    }
}
