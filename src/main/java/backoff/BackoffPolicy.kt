/*
 * Seconds to wait between deliveries; current starts equal to initial.
 */
package backoff

/** Seconds between delivery attempts: [initial] after a success, [current] now. */
class BackoffPolicy(val initial: Long) {
    @Volatile
    var current: Long = initial
}
