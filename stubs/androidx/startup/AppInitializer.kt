// Stand-in for androidx.startup's AppInitializer (an AAR, not served): runs the initializers that
// InitializationProvider's manifest entry names with the value "androidx.startup". A host that
// does not start the provider before the application (Robolectric) gets them at the first
// getInstance instead.
package androidx.startup

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

class AppInitializer private constructor(private val context: Context) {
  private val discovered = HashSet<Class<*>>()

  fun isEagerlyInitialized(component: Class<out Initializer<*>>): Boolean = component in discovered

  private var discoveryDone = false

  @Synchronized
  internal fun discoverAndInitialize() {
    if (discoveryDone) return
    discoveryDone = true
    val provider = ComponentName(context, InitializationProvider::class.java)
    val metadata = context.packageManager.getProviderInfo(provider, PackageManager.GET_META_DATA).metaData ?: return
    for (key in metadata.keySet()) {
      if (metadata.getString(key) != "androidx.startup") continue
      val component = Class.forName(key)
      // The value create returns is dropped; androidx.startup keeps it, so a later
      // initializeComponent returns the same object.
      discovered.add(component)
      (component.getDeclaredConstructor().newInstance() as Initializer<*>).create(context)
    }
  }

  companion object {
    private var instance: AppInitializer? = null

    @JvmStatic
    @Synchronized
    fun getInstance(context: Context): AppInitializer =
      // One initializer for each application, that is for each process that the host starts.
      instance?.takeIf { it.context == context.applicationContext } ?: AppInitializer(context.applicationContext).also {
        instance = it
        it.discoverAndInitialize()
      }
  }
}
