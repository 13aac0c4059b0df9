/*
 * Starts a review request on a ReviewEmitter, with kind choosing the route. Kind 0 binds the
 * review service with a flow connection. Kind 1 sends a review request intent that carries the
 * application id and the review info extras. Any other kind returns a ReviewRequestSource that
 * runs the kind 1 route when it is invoked.
 */
package review

import android.content.Context
import android.content.Intent
import app.holder.Holder
import app.tasks.ReviewEmitter
import app.tasks.ReviewRequestSource
import ru.rustore.sdk.review.model.ReviewInfo

class ReviewRequestAction(
    private val requestParams: Holder,
    private val reviewInfo: ReviewInfo,
    private val kind: Int,
) :
    Function1<Any?,Any> {

    override operator fun invoke(p1: Any?) : Any
    {
        when(kind)
        {
            0 -> {
                val emitter = p1 as ReviewEmitter

                // Any exception during setup is caught as a Result failure and passed to
                // emitter.onError, so the caller always receives an outcome.
                with(requestParams) {
                    try {
                        val context = holderContext as Context
                        // A finished flow emits Unit. The error callback uses kind 1, which
                        // ReviewEmitterCallback passes to onError.
                        val connection = ReviewFlowServiceConnection(
                            context,
                            reviewInfo,
                            applicationId as String,
                            { emitter.onSuccess(Unit) },
                            ReviewEmitterCallback(emitter, 1)
                        )
                        // Kind 0 also goes to emitter.onError, so failures from binding reach the
                        // same emitter.
                        Holder.bindReviewService(holderContext as Context, ReviewEmitterCallback(emitter, 0), connection)
                        Result.success(Unit)
                    }catch (th: Throwable)
                    {
                        Result.failure<Any?>(th)
                    }
                }.onFailure(emitter::onError)
                return Unit
            }

            1 -> {
                val emitter = p1 as ReviewEmitter

                with(requestParams) {
                    try {
                    // The request is sent with the application id as an extra and the review info
                    // bundle merged into the intent.
                    com.facebook.imagepipeline.nativecode.b_2.z(holderContext as Context, Intent("ru.vk.store.RequestAppReview").apply {
                            putExtra("KEY_APPLICATION_ID", applicationId as String?)
                            putExtras(reviewInfo.toBundle())
                        }, io.sentry.android.replay.capture.m_2(9, emitter))
                        Result.success(Unit)
                    }catch (th: Throwable)
                    {
                        Result.failure<Any?>(th)
                    }
                }.onFailure(emitter::onError)
                return Unit
            }

            else -> return ReviewRequestSource(ReviewRequestAction(requestParams, reviewInfo, 1))
        }
    }
}
