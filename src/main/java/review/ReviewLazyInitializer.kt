/*
 * Returns one value per kind from the owner and input it was built with. Kind 0 turns an analytics
 * event into a payload. Kind 1 builds a digit-count parse error message. Kind 2 reads InAppGeo
 * from a JSON string. Kind 3 looks up a named set. Kind 4 gets or builds an enum value descriptor.
 * Any other kind builds the map of alternative names for a descriptor's elements.
 */
package review

import analytics.ReviewAnalyticsPayload
import app.descriptors.DescriptorKind
import app.descriptors.MappingDescriptor
import app.geo.InAppGeo
import app.json.MappingSource
import app.json.NameAnnotation
import app.mapping.ValueBuilder
import app.mapping.ValueHolder
import app.naming.SpecialNames
import app.parsing.ParseTarget
import app.runtime.DigitCounter
import app.serialization.MappingException
import app.state.SdkState
import com.google.gson.Gson
import java.util.LinkedHashMap

class ReviewLazyInitializer(private val owner: Any?, private val kind: Int, private val input: Any?) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            0 -> return (input as ReviewAnalyticsEvent).let { ReviewAnalyticsPayload(it.eventName, it.eventData) }
            // Only the message text is built here; nothing is thrown.
            1 -> return "Only found ${(owner as DigitCounter).count} digits in a row, but need to parse ${(input as ParseTarget).describe()}"
            2 -> {
                // An empty owner string gives a default InAppGeo without calling Gson; any other
                // string is parsed as JSON.
                val inAppGeo: InAppGeo = if ((owner as String).length == 0)
                {
                    InAppGeo() } else { ((input as com.google.gson.internal.e_2).b as Gson).fromJson(owner, InAppGeo::class.java)
                }
                return inAppGeo
            }
            // An unknown name gives an empty set instead of null.
            3 -> return (owner as SdkState).registry.setsByName[input as String] ?: emptySet<Any?>()
            4 -> { val holder = owner as ValueHolder
                 // A descriptor already on the holder is returned as is. Only when it is null is a
                 // new builder made, sized to the number of enum constants.
                 var builder = holder.descriptor as ValueBuilder?
                return builder ?: ValueBuilder(
                    (input as String),
                    (holder.values as Array<Enum<*>>).size
                ).also {
                // Each constant is added by its name, in declaration order, with false as the
                // second argument; for three constants the builder gets three elements.
                for (r in (holder.values as Array<Enum<*>>))
                {
                    it.addElement(r.name, false)
                }
            }}
            else -> {
                // Maps every suggested alternative name to the index of its element; a name used twice is an error.
                val result: MutableMap<Any, Any> = LinkedHashMap()
                val source: MappingSource = input as MappingSource
                val mappingDescriptor: MappingDescriptor = owner as MappingDescriptor
                // The descriptor is checked against the source before any names are gathered.
                SpecialNames.validate(mappingDescriptor, source)
                val propertyCount = mappingDescriptor.elementCount()
                for (propertyIndex in 0 until propertyCount)
                {
                    // singleOrNull gives null when an element has no NameAnnotation or more than
                    // one, so that element adds no names.
                    val annotation = mappingDescriptor.elementAnnotations(propertyIndex).filterIsInstance<NameAnnotation>().singleOrNull()
                    if (annotation != null)
                    {
                        val suggestedNames: Array<String>? = annotation.names()
                        if (suggestedNames != null)
                        {
                            for (suggestedName in suggestedNames)
                            {
                                // Picks the wording used in the error message, "enum value" or
                                // "property".
                                val propertyKindName =
                                    if (mappingDescriptor.kind() == DescriptorKind.ENUM_VALUE) "enum value" else "property"
                                // Example: if element 0 suggests "id" and element 2 also suggests
                                // "id", the check fails at element 2, and the message names both
                                // elements.
                                if (result.containsKey(suggestedName)) {
                                    throw MappingException(
                                        "The suggested name '" + suggestedName + "' for " + propertyKindName + " " + mappingDescriptor.elementName(
                                            propertyIndex
                                        ) + " is already one of the names for " + propertyKindName + " " + mappingDescriptor.elementName(
                                            (result.getValue(suggestedName) as Number).toInt()
                                        ) + " in " + mappingDescriptor
                                    )
                                }
                                // LinkedHashMap keeps the names in the order they were found.
                                result[suggestedName] = propertyIndex
                            }
                        }
                    }
                }
                // When no element has suggested names, a shared empty map is returned instead of
                // the new one.
                return if (result.isEmpty()) emptyMap<String, Int>() else result
            }
        }
    }
}
