package events

/** An event's description as the analytics client stores it: its name, project and parameters. */
data class EventDescription(@JvmField val name: String, @JvmField val project: String, @JvmField val parameters: LinkedHashMap<String, Any?>)
