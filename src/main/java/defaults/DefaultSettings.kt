package defaults

/**
 * The analytics client's delivery settings: how many stored items go in one request, and the
 * seconds between deliveries until a failure doubles them.
 */
class DefaultSettings(val capacity: Int = 100, val initialBackoff: Long = 10L)
