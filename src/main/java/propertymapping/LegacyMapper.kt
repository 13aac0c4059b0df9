/*
 * Passes properties through unchanged, key first. An event keeps its name and every parameter
 * except project.
 */
package propertymapping

import events.EventTransformer
import properties.PropertyTransformer
import statistevents.AnalyticsEvent

/**
 * The mapper for properties and events without a version (the Statist mapper role of the merged
 * ReactLogBridge): values pass unchanged, and an event loses its "project" parameter.
 */
class LegacyMapper : PropertyTransformer, EventTransformer {
    /**
     * Key first, then value: transformProperty(5, "age") gives ("age", 5).
     */
    override fun transformProperty(value: Any, key: String): Pair<String, Any> {
        return Pair(key, value)
    }

    override fun transformEvent(event: AnalyticsEvent): AnalyticsEvent {
        // Copies the params so removing "project" leaves the caller's event untouched; items are
        // not carried over.
        val params = LinkedHashMap<String, Any?>(event.properties)
        // Removing an absent "project" key changes nothing.
        params.remove("project")
        return AnalyticsEvent(event.name, emptyList<Any>(), params)
    }
}
