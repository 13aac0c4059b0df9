/*
 * Describes an event submission: client and event parameters, project, event name and a JSON
 * object of parameters.
 */
package events

import kotlinx.serialization.json.JsonObject

import kotlinx.serialization.Serializable

/**
 * kind defaults to EVENT, so callers may omit it.
 */
@Serializable
class EventRequest(
    override val kind: EventRequestKind = EventRequestKind.EVENT,
    override val clientParameters: ClientParametersRequest,
    override val eventParameters: EventParameters,
    val project: String,
    val name: String,
    val parameters: JsonObject
) : StatistRequest
