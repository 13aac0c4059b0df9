/*
 * Per-event metadata: an id, event and upload timestamps, and a sequence number.
 */
package ru.tinkoff.analytics.metrics.statist

import androidx.annotation.Keep

@Keep
class EventParameters(
    val uuid: String,
    val clientEventTimestamp: Long,
    val clientUploadTimestamp: Long,
    val sequence: Long
)
