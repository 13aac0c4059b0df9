// Stand-in for Firebase's app (not served): the default app, by name.
package com.google.firebase

class FirebaseApp(val name: String) {
  companion object {
    private val defaultApp = FirebaseApp("[DEFAULT]")

    /**
     * Always returns the default app here, whereas Firebase throws IllegalStateException when the
     * default app has not been initialised.
     */
    @JvmStatic
    fun getInstance() = defaultApp
  }
}
