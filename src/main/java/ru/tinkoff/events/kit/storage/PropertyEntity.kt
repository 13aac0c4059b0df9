/*
 * Room stores this class as a row of the property table keyed by uuid, holding a timed,
 * project-scoped named value with its operation and category; label may be null.
 */
package ru.tinkoff.events.kit.storage

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import persistence.PropertyCategory
import persistence.PropertyOp

@Keep
@Entity(tableName = "property")
class PropertyEntity(
    @ColumnInfo val timestamp: Long,
    @ColumnInfo val value: Any,
    @PrimaryKey() val uuid: String,
    @ColumnInfo val name: String,
    @ColumnInfo val project: String,
    @ColumnInfo val label: String?,

    @ColumnInfo val op: PropertyOp,
    @ColumnInfo val category: PropertyCategory
)
