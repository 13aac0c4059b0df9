/*
 * Returns the key and value pair that a tracker stores.
 */
package properties

/** Turns a user property's value into the key and value that a tracker stores. */
interface PropertyTransformer {
    fun transformProperty(value: Any, key: String): Pair<String, Any>
}
