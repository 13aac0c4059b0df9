// Stand-in for React Native (not served): a package lists the native modules it creates.
package com.facebook.react

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * React Native's ReactPackage also requires createViewManagers, which this stub leaves out.
 */
interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}
