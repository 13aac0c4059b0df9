// Stand-in for React Native's bridge (not served): the NativeModule contract that the host calls.
package com.facebook.react.bridge

interface NativeModule {
  val name: String

  fun initialize()

  fun onCatalystInstanceDestroy()
}
