/*
 * Holds shared root-detection state: context, cached threats, rooted verdict and pending task;
 * volatile fields make writes from one thread visible to others.
 */
package root.detect

import app.root.CheckCategory

import android.content.Context

import io.reactivex.rxjava3.core.Single

import java.util.ArrayList

class RootDetector(applicationContext: Context) {
    val appContext = applicationContext
    @Volatile var cachedResults: ArrayList<Any>? = null
    @Volatile var rooted: Boolean? = null
    @Volatile var pendingTask: Single<Any>? = null

    companion object {
        @JvmField
        val DEFAULT_EXCLUDED_CHECKS = arrayOf(CheckCategory.BINARY_BUSY_BOX)
    }
}
