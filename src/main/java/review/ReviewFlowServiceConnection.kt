/*
 * A service connection that, once bound, starts the review flow. It sends reviewInfo as a bundle,
 * applicationId, and a callback stub wrapping itself. Any exception while getting the provider or
 * sending the call, and any disconnect, calls onError with a ReviewError and unbinds the
 * connection from context. onSuccess is not called here.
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

class ReviewFlowServiceConnection(
    val context: Context,
    val reviewInfo: ReviewInfo,
    val applicationId: String,
    val onSuccess: () -> Unit,
    val onError: (ReviewError) -> Unit
) : ServiceConnection {

    override fun onServiceConnected(componentName: ComponentName?, binder: IBinder?) {
        try {
            val provider: ReviewProvider? = if (binder == null) {
                null
            } else {
                val localInterface = binder.queryLocalInterface("ru.vk.store.provider.review.ReviewProvider")
                // The local interface is used when the binder is in this process; otherwise a
                // proxy forwards the calls over the binder.
                if (localInterface is ReviewProvider) localInterface else ReviewProviderProxy(binder)
            }
            (provider as ReviewProviderProxy).launchReviewFlow(
                reviewInfo.toBundle(),
                applicationId,
                CallbackStub(this)
            )
        } catch (e: Exception) {
            // The error text is the exception message or an empty string. Unbinding right after
            // the error means each failed connection ends unbound.
            onError(ReviewError(e.message.orEmpty()))
            ServiceBinder.unbind(context, this)
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        // A disconnect is treated as failure, because the flow result cannot arrive after the
        // service is gone.
        onError(ReviewError("onServiceDisconnected"))
        ServiceBinder.unbind(context, this)
    }
}
