// Stand-in for React Native's activity delegate (not served): the listener that receives the
// next permission result, and the request itself.
package host

import permission.PermissionAwareListener

interface AppContext {
  var permissionListener: PermissionAwareListener?

  fun requestPermissions(permissions: Array<String>, requestCode: Int)
}
