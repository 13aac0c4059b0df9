package com.pelsalia

import android.view.ViewGroup
import app.splash.SplashScreenHierarchyListener
import org.junit.Assert.assertEquals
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
    assertTrue(ReflectionHelpers.getField<Any>(decor, "mOnHierarchyChangeListener") is SplashScreenHierarchyListener)
    val context = activity.reactContext
    assertSame(activity, context.currentActivity)
    assertEquals(listOf("ZeusCore", "ZeusStatist", "ZeusFirebase", "ZeusMindbox"), context.nativeModules.keys.toList())
  }
}
