/*
 * Wraps an EventDescription with an optional codegen version and the Event fields uuid, timestamp
 * and commonParameters. It gives them value semantics: equals, hashCode and toString all cover the
 * same five fields, so two instances built from the same data compare and hash alike.
 */
package events

import app.analytics.CommonParameters

internal class DescribedEvent(
    val description: EventDescription,
    val codegenVersion: String?,
    override val uuid: String,
    override val timestamp: Long,
    override val commonParameters: CommonParameters,
) : Event {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DescribedEvent) return false

        if (description != other.description) return false
        if (codegenVersion != other.codegenVersion) return false
        if (uuid != other.uuid) return false
        if (timestamp != other.timestamp) return false
        if (commonParameters != other.commonParameters) return false

        return true
    }

    /**
     * Folds the five fields in the same order as equals with the factor 31; a null codegenVersion
     * contributes 0, which keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int {
        var result = description.hashCode()
        result = 31 * result + (codegenVersion?.hashCode() ?: 0)
        result = 31 * result + uuid.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + commonParameters.hashCode()
        return result
    }

    override fun toString(): String {
        return "Event(description=$description, codegenVersion=$codegenVersion, uuid=$uuid, timestamp=$timestamp, commonParameters=$commonParameters)"
    }
}
