/*
 * Every request carries its kind, the item's parameters and the client's parameters; the set of
 * implementations is fixed at compile time.
 */
package events

import kotlinx.serialization.Serializable

/**
 * Sealed, so a list of mixed subclasses serializes polymorphically under one element type.
 */
@Serializable
public sealed interface StatistRequest {
    public val kind: EventRequestKind
    public val eventParameters: EventParameters
    public val clientParameters: ClientParametersRequest

    public companion object
}
