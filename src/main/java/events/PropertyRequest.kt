/*
 * Serializable property event whose kind defaults to PROPERTY and which carries user properties,
 * A/B groups and feature flags as free-form JSON objects.
 */
package events

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class PropertyRequest(
    public override val kind: EventRequestKind = EventRequestKind.PROPERTY,
    public override val clientParameters: ClientParametersRequest,
    public override val eventParameters: EventParameters,
    public val project: String,
    public val userProperty: String,
    public val userProperties: JsonObject,
    @SerialName("ABGroups")
    public val abGroups: JsonObject,
    public val featureFlags: JsonObject
): StatistRequest {
    public companion object;
}
