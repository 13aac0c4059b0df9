// Stand-in for React Native (not served): the application that owns the React host.
package com.facebook.react

interface ReactApplication {
  val reactNativeHost: ReactNativeHost
}
