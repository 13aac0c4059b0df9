/*
 * Event description whose Params carry a single Long duration.
 */
package ru.tinkoff.analytics.metrics.requestMetrics.event_description

import androidx.annotation.Keep
import xo.EventDescription

object TimeEventDescription : EventDescription {
    @Keep
    data class Params(val duration: Long)
}
