/*
 * The storage contract the analytics transport relies on: single and batch inserts, a bounded read
 * of the oldest items, a full wipe and a delete of delivered items.
 */
package analytics.storage

import events.DescribedEvent
import events.PropertyEvent

/** Where the analytics client keeps events and user properties until they are delivered. */
internal interface EventStorage {
    fun insertEvent(event: DescribedEvent)

    fun insertEvents(events: ArrayList<DescribedEvent>)

    fun insertProperty(property: PropertyEvent)

    fun insertProperties(properties: ArrayList<PropertyEvent>)

    /** The oldest stored events and properties, at most [limit]. */
    fun queryRecentSendables(limit: Int): List<Any>

    fun clearAllData()

    /** Removes these delivered events and properties. */
    fun delete(events: List<DescribedEvent>, properties: List<PropertyEvent>)
}
