/*
 * Tags a call outcome as success or failure; Params holds the result string plus optional error
 * details, each defaulting to null.
 */
package ru.tinkoff.analytics.metrics.requestMetrics.event_description

import androidx.annotation.Keep
import xo.EventDescription

enum class StatistCallResult(value: String) : EventDescription {
    SUCCESS("success"),
    FAILURE("failure");

    @Keep
    data class Params(
        val result: String,
        val errorDomain: String? = null,
        val errorCode: String? = null,
        val errorDescription: String? = null
    )
}
