package android.support.v4.media.session

/**
 * An event's description as the analytics client stores it (placed here by the shrinker): its
 * name [A], its project [B] and its parameters [b].
 */
data class p_2(@JvmField val A: String, @JvmField val B: String, @JvmField val b: LinkedHashMap<String, Any?>)
