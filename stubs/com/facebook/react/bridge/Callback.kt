// Stand-in for React Native's bridge (not served).
package com.facebook.react.bridge

fun interface Callback {
  fun invoke(vararg args: Any?)
}
