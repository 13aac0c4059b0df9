// Stand-in for androidx lifecycle-process's initializer (an AAR, not served).
package androidx.lifecycle

import android.app.Application
import android.content.Context
import androidx.startup.Initializer

class ProcessLifecycleInitializer : Initializer<LifecycleOwner> {
  override fun create(context: Context): LifecycleOwner {
    // Unlike androidx, this stub does not call LifecycleDispatcher.init.
    ProcessLifecycleOwner.init(context.applicationContext as Application)
    return ProcessLifecycleOwner.get()
  }
}
