/*
 * Chains two store calls: the review info is requested first, then the flow is launched with it;
 * the promise resolves true only when both succeed.
 */
package com.review

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import ru.rustore.sdk.review.RuStoreReviewManagerFactory

/** Asks the store for a review flow and shows it over the current activity. */
object ReviewModule {
    @JvmStatic
    fun requestReviewApp(context: ReactApplicationContext, promise: Promise, activity: Activity?) {
        val manager = RuStoreReviewManagerFactory.create(context)
        // The launch runs only inside the request's success listener because it needs reviewInfo;
        // each failure rejects with a message naming the step that failed.
        manager.requestReviewFlow()
            .addOnSuccessListener { reviewInfo ->
                manager.launchReviewFlow(activity, reviewInfo)
                    .addOnSuccessListener { promise.resolve(true) }
                    .addOnFailureListener { promise.reject("[ReviewModule]: launchReviewFlow error", it) }
            }
            .addOnFailureListener { promise.reject("[ReviewModule]: requestReviewFlow error", it) }
    }
}
