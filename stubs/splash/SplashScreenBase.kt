// Stand-in for androidx core-splashscreen's SplashScreen.Impl (a Google Maven AAR, not served):
// the activity it installs on and the switch to the theme that follows the splash screen.
package splash

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import com.pelsalia.R

abstract class SplashScreenBase<T : Activity>(val activity: T) {
  abstract fun install()

  /** Sets the activity's theme to the one its starting theme names as postSplashScreenTheme. */
  fun applyTheme(currentTheme: Resources.Theme, typedValue: TypedValue) {
    if (currentTheme.resolveAttribute(R.attr.postSplashScreenTheme, typedValue, true) && typedValue.resourceId != 0) {
      activity.setTheme(typedValue.resourceId)
    }
  }
}
