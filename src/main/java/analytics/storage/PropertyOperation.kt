/*
 * Lists the three ways a property update applies, each with its code.
 */
package analytics.storage

/** How a user property changes the stored value; [code] is its text in storage and requests. */
enum class PropertyOperation(val code: String) {
    SET("\$set"),
    APPEND("\$append"),
    INCREMENT("\$increment"),
}
