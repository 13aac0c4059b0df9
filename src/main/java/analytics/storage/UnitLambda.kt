/*
 * Singleton function that takes an r_2 receiver and does nothing.
 */
package analytics.storage

import B0.r_2

object UnitLambda : (r_2) -> Unit {
    override fun invoke(receiver: r_2) {}
}
