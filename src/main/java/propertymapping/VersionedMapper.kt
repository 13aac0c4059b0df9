/*
 * Rewrites version-1 items into the client's form. A property's value map becomes four
 * single-underscore keys. An event takes its alias name, drops every "__" key and renames the rest
 * through its alias table.
 */
package propertymapping

import events.EventTransformer
import properties.PropertyTransformer
import statistevents.AnalyticsEvent

/**
 * The mapper for properties and events of version 1 and above (the Statist mapper role of the
 * merged HermesExecutorFactory, kind 19): the "__" keys become the client's own.
 */
@Suppress("UNCHECKED_CAST")
class VersionedMapper : PropertyTransformer, EventTransformer {
    // Maps the internal double-underscore fields onto the serialized property keys.
    override fun transformProperty(value: Any, key: String): Pair<String, Any> {
        val result: MutableMap<String, Any> = LinkedHashMap()
        // A value that is not a Map makes this cast throw ClassCastException.
        val source = value as Map<Any?, Any?>
        // Any missing source field throws IllegalArgumentException; the value must be a Map.
        result["_project"] = requireNotNull(source["__project"])
        result["_value"] = requireNotNull(source["__alias_statist_value"])
        result["_category"] = requireNotNull(source["__category"])
        result["_schema"] = requireNotNull(source["__schema"])
        // The key is returned unchanged: {__project:"p", __alias_statist_value:3, __category:"c",
        // __schema:"s"} under "k" gives ("k", {_project:"p", _value:3, _category:"c",
        // _schema:"s"}).
        return Pair(key, result)
    }

    // Drops internal "__" params and renames the rest through the alias table, if any.
    override fun transformEvent(event: AnalyticsEvent): AnalyticsEvent {
        // Properties that are not a LinkedHashMap make the cast throw; the map is only read, never
        // changed.
        val params = event.properties as LinkedHashMap<Any?, Any?>
        // The alias name, if present, replaces the event name.
        var name = params["__alias_statist_name"] as String?
        if (name == null) {
            // Without an alias name the event keeps its own name.
            name = event.name as String
        }
        // Without an alias table every remaining key keeps its name.
        var aliases = params["__alias_statist_params_name"] as Map<Any?, Any?>?
        if (aliases == null) {
            aliases = emptyMap()
        }
        // Example: "open" with {"__alias_statist_name":"screen_open",
        // "__alias_statist_params_name":{"id":"screen_id"}, "id":7, "x":1} becomes "screen_open"
        // with {"screen_id":7, "x":1}.
        val publicParams = LinkedHashMap<Any?, Any?>()
        for (entry in params.entries) {
            val key = entry.key as String
            // Keys starting with "__" are dropped before aliasing, so the alias table never
            // renames them. Every key must be a String.
            if (!key.startsWith("__")) {
                publicParams[entry.key] = entry.value
            }
        }
        val renamedPairs = ArrayList<Pair<Any?, Any?>>(publicParams.size)
        for (entry in publicParams.entries) {
            var key: Any? = entry.key as String
            val value = entry.value
            // The lookup uses the original key, so aliases are not chained.
            val alias = aliases[key]
            if (alias != null) {
                key = alias
            }
            renamedPairs.add(Pair(key, value))
        }
        val renamedParams = LinkedHashMap<Any?, Any?>()
        // If two keys share an alias, the later value wins but keeps the earlier position.
        // Example: {"__x":1, "a":2} with aliases {"a":"b"} gives {"b":2}.
        renamedParams.putAll(renamedPairs)
        // The event's targets are passed on as they are.
        return AnalyticsEvent(name, event.targets as List<*>, renamedParams as Map<String, Any?>)
    }
}
