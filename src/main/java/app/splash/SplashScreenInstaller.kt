package app.splash

import android.os.Build
import android.util.TypedValue
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import com.pelsalia.MainActivity
import splash.SplashScreenBase

class SplashScreenInstaller(activity: MainActivity) : SplashScreenBase<MainActivity>(activity) {
    /**
     * One listener instance, which install registers and the listener later clears.
     */
    private val hierarchyListener = SplashScreenHierarchyListener(this, activity)

    /**
     * Whether the window fits the system insets, stored by the listener once the splash view is
     * attached.
     */
    var decorFitsSystemWindows = false

    /**
     * API 31 and up only, because the listener relies on SplashScreenView.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    override fun install() {
        val theme = activity.theme

        applyTheme(
            theme,
            TypedValue(),
        )

        (activity.window.decorView as ViewGroup).setOnHierarchyChangeListener(hierarchyListener)
    }
}
