package lifecycle

import android.app.Application

/**
 * What the analytics transport registers its lifecycle with: the application and the callback
 * that hears of a failed start.
 */
class LifecycleOwnerProvider(@JvmField val application: Application, @JvmField val onError: (Throwable) -> Unit)
