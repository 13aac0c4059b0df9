// Stand-in for React Native's bridge (not served): how a module answers JavaScript.
package com.facebook.react.bridge

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String?, message: String?)

  fun reject(code: String?, throwable: Throwable?)

  fun reject(throwable: Throwable)
}
