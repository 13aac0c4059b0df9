/*
 * now() reads the system clock on each call and wraps the milliseconds in a Moment.
 */
package time

/** The analytics client's wall clock, in epoch milliseconds. */
object Clock {
    fun now(): Moment = Moment(System.currentTimeMillis())

    class Moment(private val epochMillis: Long) {
        fun millis(): Long = epochMillis
    }
}
