package keyvalues

/** A mapped user property: its value and the key it is stored under. */
data class KeyValue(val value: Any, val key: Any)
