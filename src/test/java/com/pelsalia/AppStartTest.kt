/*
 * Starts MainActivity under Robolectric and checks the startup wiring: the application class, the
 * post-splash theme, the splash listener on the decor view, and the React context's activity and
 * module list. Adding a SplashScreenView to the decor fires the listener, which then removes
 * itself.
 */
package com.pelsalia

import android.view.ViewGroup
import android.window.SplashScreenView
import app.splash.SplashScreenHierarchyListener
import app.splash.SplashScreenInstaller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  @Test
  fun startsWithSplashAndTheModules() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
    // The splash screen switched to the post-splash theme and waits for the splash view.
    assertEquals(R.style.AppTheme, ReflectionHelpers.callInstanceMethod<Int>(activity, "getThemeResId"))
    val decor = activity.window.decorView as ViewGroup
    // ViewGroup offers no getter for its hierarchy listener, so the private field is read by
    // reflection.
    val listener = ReflectionHelpers.getField<Any>(decor, "mOnHierarchyChangeListener")
    assertTrue(listener is SplashScreenHierarchyListener)
    // The attached splash view hands the installer whether the window fits the system insets.
    val installer = ReflectionHelpers.getField<SplashScreenInstaller>(listener, "parameters")
    decor.addView(SplashScreenView(activity))
    assertTrue(installer.decorFitsSystemWindows)
    // The field is null once the view is added, so the listener acts only once.
    assertNull(ReflectionHelpers.getField(decor, "mOnHierarchyChangeListener"))
    val context = activity.reactContext
    assertSame(activity, context.currentActivity)
    // Keys are compared as a list, so registration order matters as well.
    assertEquals(listOf("ZeusCore", "ZeusStatist", "ZeusFirebase", "ZeusMindbox"), context.nativeModules.keys.toList())
  }
}
