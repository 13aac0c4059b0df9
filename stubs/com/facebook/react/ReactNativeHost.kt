// Stand-in for React Native (not served): creates the React context once, with the modules of
// the app's packages, and calls their initialize().
package com.facebook.react

import android.app.Application
import com.facebook.react.bridge.ReactApplicationContext

abstract class ReactNativeHost(private val application: Application) {
  private var reactContext: ReactApplicationContext? = null

  protected abstract fun getPackages(): List<ReactPackage>

  /**
   * Builds the context synchronously on the first call, with no JavaScript loaded, whereas React
   * Native creates its context on a background thread through the instance manager.
   */
  @Synchronized
  fun getReactContext(): ReactApplicationContext = reactContext ?: ReactApplicationContext(application).also { context ->
    reactContext = context
    for (module in getPackages().flatMap { it.createNativeModules(context) }) {
      context.nativeModules[module.name] = module
    }
    context.nativeModules.values.forEach { it.initialize() }
  }
}
