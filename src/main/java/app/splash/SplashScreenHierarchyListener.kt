/*
 * Waits for the system splash view to be added to the decor view. It then tests whether the root
 * view consumes insets, stores that result on the installer and unregisters itself, so the check
 * runs only once.
 */
package app.splash

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.window.SplashScreenView
import androidx.annotation.RequiresApi
import com.pelsalia.MainActivity

class SplashScreenHierarchyListener(
    private val parameters: SplashScreenInstaller,
    private val activity: MainActivity
) : ViewGroup.OnHierarchyChangeListener {
    @RequiresApi(Build.VERSION_CODES.S)
    override fun onChildViewAdded(parent: View?, child: View?) {
        if (child is SplashScreenView) {
            with(parameters) {
                // The call overwrites this unbounded rect with the local insets. It is empty
                // afterwards only if all of them are zero.
                val attachFulledRect = Rect(
                    Int.MIN_VALUE,
                    Int.MIN_VALUE,
                    Int.MAX_VALUE,
                    Int.MAX_VALUE,
                )

                // If the call returns this same instance, the root view passed the empty insets
                // through untouched.
                val attachInsets = WindowInsets.Builder().build()

                val attachSystemInsets = child.rootView.computeSystemWindowInsets(
                    attachInsets,
                    attachFulledRect,
                )

                // The root view consumed nothing and left no local insets
                decorFitsSystemWindows = !(attachInsets === attachSystemInsets && attachFulledRect.isEmpty)
            }
            (activity.window.decorView as ViewGroup).setOnHierarchyChangeListener(null)
        }
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {}
}
