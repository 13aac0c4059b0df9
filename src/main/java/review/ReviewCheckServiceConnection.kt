/*
 * A service connection that, once bound, asks the review provider for review info for
 * applicationId and passes a callback stub wrapping itself. Any exception while doing so, and any
 * later disconnect, is reported to onError as a ReviewError, and the connection is then unbound
 * from context.
 */
package review

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import app.binding.ServiceBinder
import app.deferred.CallbackStub
import errors.ReviewError
import ru.rustore.sdk.review.model.ReviewInfo

class ReviewCheckServiceConnection(
    val context: Context,
    val applicationId: String,
    val onSuccess: (ReviewInfo) -> Unit,
    val onError: (ReviewError) -> Unit
) : ServiceConnection {

    override fun onServiceConnected(componentName: ComponentName?, binder: IBinder?) {
        try {
            val provider: ReviewProvider? = if (binder == null) {
                null
            } else {
                // A binder from this process returns its own ReviewProvider; otherwise the remote
                // binder is wrapped in a proxy.
                val localInterface = binder.queryLocalInterface("ru.vk.store.provider.review.ReviewProvider")
                if (localInterface is ReviewProvider) localInterface else ReviewProviderProxy(binder)
            }
            (provider as ReviewProviderProxy).requestReviewInfo(
                applicationId,
                CallbackStub(this)
            )
        } catch (e: Exception) {
            // The exception message, or an empty string if it has none, becomes the ReviewError.
            // Unbinding afterwards keeps the failed connection from staying bound.
            onError(ReviewError(e.message.orEmpty()))
            ServiceBinder.unbind(context, this)
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        // A dropped service also ends the request, so the caller gets an error instead of waiting
        // forever.
        onError(ReviewError("onServiceDisconnected"))
        ServiceBinder.unbind(context, this)
    }
}
