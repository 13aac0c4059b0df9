package review

import app.tasks.ReviewEmitter
import errors.ReviewError
import ru.rustore.sdk.review.model.ReviewInfo

/**
 * Passes its argument to the emitter: kind 3 as a successful ReviewInfo, and any other kind as a
 * ReviewError.
 */
class ReviewEmitterCallback(private val emitter: ReviewEmitter, private val kind: Int) : Function1<Any?, Unit> {
    override operator fun invoke(p1: Any?)
    {
        when (kind) {
            3 -> emitter.onSuccess(p1 as ReviewInfo)
            else -> emitter.onError(p1 as ReviewError)
        }
    }
}
