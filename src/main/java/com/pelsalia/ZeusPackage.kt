/*
 * Lists the four native modules for a React context; a new instance of each is made whenever React
 * asks for the list.
 */
package com.pelsalia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/** The app's own native modules, as JavaScript sees them. */
class ZeusPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
    ZeusCoreModule(reactContext),
    ZeusStatistModule(reactContext),
    ZeusFirebaseModule(reactContext),
    ZeusMindboxModule(reactContext),
  )
}
