// Stand-in for the app's inlined copy of greenrobot EventBus: whether it runs on Android, as the
// served library detects it.
package platform

import org.greenrobot.eventbus.android.AndroidDependenciesDetector

object EventBusAvailability {
  @JvmStatic
  fun isAndroidSdkAvailable() = AndroidDependenciesDetector.isAndroidSDKAvailable()
}
