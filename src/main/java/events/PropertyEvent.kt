/*
 * Event describing a user property change: project, name, value, the operation and category
 * applied, an optional schema, and the common Event fields. equals, hashCode and toString cover
 * all nine fields, so two instances are interchangeable in sets or maps only when every field
 * matches.
 */
package events

import analytics.storage.PropertyOperation
import analytics.storage.UserPropertyCategory
import app.analytics.CommonParameters

internal class PropertyEvent(
    val project: String,
    val name: String,
    val value: Any,
    val op: PropertyOperation,
    val category: UserPropertyCategory,
    val schema: String?,
    override val uuid: String,
    override val timestamp: Long,
    override val commonParameters: CommonParameters
) : Event {

    /**
     * value is typed Any, so this comparison relies on the runtime type's own equals. A value
     * without value equality, such as an array, makes otherwise identical events unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PropertyEvent) return false

        if (project != other.project) return false
        if (name != other.name) return false
        if (value != other.value) return false
        if (op != other.op) return false
        if (category != other.category) return false
        if (schema != other.schema) return false
        if (uuid != other.uuid) return false
        if (timestamp != other.timestamp) return false
        if (commonParameters != other.commonParameters) return false

        return true
    }

    /**
     * Uses the same fields in the same order as equals with the factor 31. Only schema is
     * nullable, and a null schema adds 0.
     */
    override fun hashCode(): Int {
        var result = project.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + op.hashCode()
        result = 31 * result + category.hashCode()
        result = 31 * result + (schema?.hashCode() ?: 0)
        result = 31 * result + uuid.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + commonParameters.hashCode()
        return result
    }

    override fun toString(): String {
        return "Property(project=$project, name=$name, value=$value, op=$op, category=$category, schema=$schema, uuid=$uuid, timestamp=$timestamp, commonParameters=$commonParameters)"
    }


}
