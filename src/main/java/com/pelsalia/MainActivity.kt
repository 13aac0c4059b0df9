/*
 * On Android 12 and later, installs the splash screen before the React activity's own onCreate
 * runs.
 */
package com.pelsalia

import android.os.Build
import android.os.Bundle
import app.splash.SplashScreenInstaller
import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) SplashScreenInstaller(this).install()
    super.onCreate(savedInstanceState)
  }
}
