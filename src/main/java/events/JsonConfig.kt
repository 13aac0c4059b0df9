package events

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.ClassDiscriminatorMode
import kotlinx.serialization.json.JsonBuilder

/**
 * Builder block applied to a JsonBuilder instance; it sets only these two fields.
 */
@OptIn(ExperimentalSerializationApi::class)
val JsonConfig: JsonBuilder.() -> Unit = {
    encodeDefaults = true
    classDiscriminatorMode = ClassDiscriminatorMode.NONE
}
