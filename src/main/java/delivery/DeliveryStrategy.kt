/*
 * create() returns the stream whose emissions signal extra deliveries.
 */
package delivery

import io.reactivex.rxjava3.core.Observable

/** When stored items are to be delivered besides the transport's timer. */
interface DeliveryStrategy {
    fun create(): Observable<Boolean>
}
