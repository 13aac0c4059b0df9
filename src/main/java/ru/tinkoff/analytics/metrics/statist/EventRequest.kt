/*
 * Groups one event's name, project, parameters, and client and event metadata; parameters is typed
 * Any.
 */
package ru.tinkoff.analytics.metrics.statist

import androidx.annotation.Keep

@Keep
class EventRequest(
    val name: String,
    val project: String,
    val parameters: Any,
    val clientParameters: ClientParameters,
    val eventParameters: EventParameters
)
