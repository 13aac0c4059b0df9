/*
 * The LinkedHashMap copy keeps the caller's key order; changes to it leave the caller's map
 * untouched.
 */
package statistevents

/**
 * An event as the analytics client takes it: its name, the trackers it is meant for (none means
 * all) and its properties, copied into a map that the client may change.
 */
class AnalyticsEvent(val name: String, val targets: List<*>, properties: Map<String, Any?>) {
    val properties: LinkedHashMap<String, Any?> = LinkedHashMap(properties)
}
