/*
 * Room stores this class as a row of the event table keyed by uuid; the parameters map column
 * needs a registered type converter.
 */
package ru.tinkoff.events.kit.storage

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "event")
internal class EventEntity(
    @PrimaryKey() val uuid: String,
    @ColumnInfo val timestamp: Long,
    @ColumnInfo val name: String,
    @ColumnInfo val project: String,
    @ColumnInfo val parameters: Map<String, Any?>
)
