// Stand-in for React Native's activity delegate (not served): the listener that receives the
// next permission result, and the request itself.
package host

import com.facebook.react.modules.core.PermissionListener

interface AppContext {
  var permissionListener: PermissionListener?

  fun requestPermissions(permissions: Array<String>, requestCode: Int)
}
