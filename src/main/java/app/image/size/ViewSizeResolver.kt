/*
 * Works out an ImageSize for a view. It first asks F_2.m for a size without suspending. If none is
 * returned, it suspends and registers a PreDrawListener that is given the continuation. Cancelling
 * the coroutine unregisters that listener. Resolvers are equal when they wrap the same view.
 */
package app.image.size

import android.view.View
import com.facebook.react.uimanager.F_2
import kotlinx.coroutines.suspendCancellableCoroutine

class ViewSizeResolver(
    val view: View,
) : SizeResolver {

    override suspend fun resolve(): ImageSize {
        // Try to fetch the size from the view without suspending.
        val immediateSize = F_2.m(this)
        if (immediateSize != null) return immediateSize as ImageSize

        // Otherwise, await a preDraw notification.
        return suspendCancellableCoroutine { continuation ->
            val viewTreeObserver = view.viewTreeObserver
            val preDrawListener = PreDrawListener(this, viewTreeObserver, continuation)
            viewTreeObserver.addOnPreDrawListener(preDrawListener)

            continuation.invokeOnCancellation {
                // The observer captured at registration may have died since then, so the removal
                // falls back to the observer the view holds now.
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                } else {
                    view.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                }
            }
        }
    }

    /**
     * Only the view is compared, and hashCode is also derived from the view alone, so equal
     * resolvers hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ViewSizeResolver && view == other.view
    }

    // Mixes a constant flag value into the view's hash.
    override fun hashCode(): Int = view.hashCode() * 31 + true.hashCode()
}
