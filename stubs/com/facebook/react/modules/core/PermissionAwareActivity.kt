// Stand-in for React Native's permission contracts (not served).
package com.facebook.react.modules.core

/** An activity that can ask for permissions on a module's behalf. */
interface PermissionAwareActivity

fun interface PermissionListener {
  /** Returns true when the listener has no more pending requests. */
  fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean
}
