// Stand-in for the RuStore review SDK (not served): a review flow is requested, then launched
// over an activity; with no activity the launch fails. Tasks finish at once.
package ru.rustore.sdk.review

import android.app.Activity
import android.content.Context
import ru.rustore.sdk.review.model.ReviewInfo

class RuStoreReviewManager internal constructor(private val context: Context) {
  fun requestReviewFlow(): ReviewTask<ReviewInfo> = ReviewTask(Result.success(ReviewInfo(context.packageName)))

  fun launchReviewFlow(activity: Activity?, reviewInfo: ReviewInfo): ReviewTask<Unit> = ReviewTask(
    if (activity == null) Result.failure(IllegalStateException("No activity to launch the review flow over"))
    else Result.success(Unit).also { launchedFlows.add(reviewInfo) }
  )

  companion object {
    val launchedFlows = java.util.concurrent.CopyOnWriteArrayList<ReviewInfo>()
  }
}

object RuStoreReviewManagerFactory {
  fun create(context: Context) = RuStoreReviewManager(context.applicationContext)
}

class ReviewTask<T>(private val result: Result<T>) {
  fun addOnSuccessListener(listener: (T) -> Unit) = apply { result.onSuccess(listener) }

  fun addOnFailureListener(listener: (Throwable) -> Unit) = apply { result.onFailure(listener) }
}
