// Stand-in for Firebase's default-app lookup (not served).
package platform

import com.google.firebase.FirebaseApp

object FirebaseAppProvider {
  private val defaultApp = FirebaseApp("[DEFAULT]")

  @JvmStatic
  fun getDefaultApp() = defaultApp
}
