package events2

import events.EventParameters
import events.EventParametersSerializer
import flags.FlagMap
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * kind defaults to PROPERTY, so callers need not pass it. abGroups is written under the JSON key
 * "ABGroups", not its property name.
 */
@Serializable
public class PropertyRequest(
    public override val kind: EventRequestKind = EventRequestKind.PROPERTY,
    public override val clientParameters: ClientParametersRequest,
    @Serializable(with = EventParametersSerializer::class)
    public override val eventParameters: EventParameters,
    public val project: String,
    public val userProperty: String,
    public val userProperties: FlagMap,
    @SerialName("ABGroups")
    public val abGroups: FlagMap,
    public val featureFlags: FlagMap
): EventRequest2 {
    public companion object;
}
