/*
 * Turns lifecycle stops into a stream: each ON_STOP emits true, nothing else is emitted, and the
 * stream never completes on its own.
 */
package delivery

import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.core.Observable

/**
 * Delivers once more each time the process leaves the foreground, before the transport stops its
 * timer (the DeliveryStrategy role of the merged DataHolder, kind 4). The lifecycle is observed
 * on the main thread, through [handler].
 */
class BackgroundDeliveryStrategy(private val owner: LifecycleOwner, private val handler: Handler) : DeliveryStrategy {
    override fun create(): Observable<Boolean> = Observable.create { emitter ->
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) emitter.onNext(true)
        }
        // Adding is posted to the handler, so it runs on the handler's thread whatever thread
        // subscribes.
        handler.post { owner.lifecycle.addObserver(observer) }
        // Disposing removes the observer, again through the handler, so the lifecycle no longer
        // holds it.
        emitter.setCancellable { handler.post { owner.lifecycle.removeObserver(observer) } }
    }
}
