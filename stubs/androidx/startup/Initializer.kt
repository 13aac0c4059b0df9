// Stand-in for androidx.startup's Initializer (an AAR, not served).
package androidx.startup

import android.content.Context

/**
 * Unlike androidx.startup, this interface has no dependencies().
 */
interface Initializer<T> {
  fun create(context: Context): T
}
