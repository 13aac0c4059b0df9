// Stand-in for React Native (not served): the activity that hosts the React context and hands
// new intents, activity results and permission results to the modules' listeners.
package com.facebook.react

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import host.AppContext

abstract class ReactActivity : Activity(), PermissionAwareActivity, AppContext {
  override var permissionListener: PermissionListener? = null
  lateinit var reactContext: ReactApplicationContext
    private set

  /**
   * No root view is shown and no JavaScript bundle is loaded here, whereas React Native's
   * ReactActivity renders the app's main JavaScript component through its delegate.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    reactContext = (application as ReactApplication).reactNativeHost.getReactContext()
    reactContext.currentActivity = this
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    reactContext.onNewIntent(intent)
  }

  @Deprecated("Deprecated in Android")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    reactContext.onActivityResult(this, requestCode, resultCode, data)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if (permissionListener?.onRequestPermissionsResult(requestCode, permissions, grantResults) == true) {
      permissionListener = null
    }
  }

  override fun onDestroy() {
    if (reactContext.currentActivity === this) reactContext.currentActivity = null
    super.onDestroy()
  }
}
