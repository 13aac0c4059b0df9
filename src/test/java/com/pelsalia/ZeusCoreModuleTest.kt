/*
 * Exercises the ZeusCore native module of a freshly started app: its constants, haptic patterns as
 * the shadow vibrator records them, root detection, the persistence of a rooted verdict and the
 * in-app review request. JUnit builds a new instance for each test, so each test gets its own
 * started app and module. Root detection is driven by packages installed on the shadow package
 * manager. The categories that would run shell commands on the host are excluded, so results do
 * not depend on the machine running the tests.
 */
package com.pelsalia

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Vibrator
import app.root.CheckCategory
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import root.detect.RootCheckResultHandler
import root.detect.RootChecksCallable
import root.detect.RootDetector

@RunWith(RobolectricTestRunner::class)
class ZeusCoreModuleTest {
  private val context = startApp()
  private val module = context.module<ZeusCoreModule>("ZeusCore")

  /** The categories that ask the host's shell (which su, getprop, mount), which a test does not control. */
  private val hostShellChecks = arrayOf(CheckCategory.BINARY_SU, CheckCategory.DANGEROUS_PROPS, CheckCategory.RW_PATHS)

  /**
   * Only the package name is set, and the shadow package manager then reports that package as
   * installed; the tests below use this to plant a root-manager package.
   */
  private fun install(packageName: String) =
    shadowOf(context.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })

  @Test
  fun constantsNameTheAppAndItsScheme() {
    val constants = module.constants
    assertEquals("journal", constants["appSchema"])
    assertEquals("4.10.3", constants["appVersion"])
    assertEquals("android", constants["platform"])
  }

  @Test
  fun hapticPatternsReachTheVibratorAndUnknownOnesPlayTheShortProfile() {
    val vibrator = shadowOf(context.getSystemService(Vibrator::class.java))
    module.callHapticEffect("impactHeavy")
    // impactHeavy is expected as no initial delay followed by a 60 ms pulse.
    assertEquals(listOf(0L, 60L), vibrator.pattern.toList())
    module.callHapticEffect("no-such-pattern")
    // An unknown pattern name falls back to a single 50 ms pulse rather than failing.
    assertEquals(listOf(0L, 50L), vibrator.pattern.toList())
  }

  @Test
  fun fingerprintReportsRootWhenARootManagerIsInstalled() {
    install("com.topjohnwu.magisk")
    val promise = RecordingPromise()
    module.getFingerprintInfo(promise)
    val info = promise.value as ReadableMap
    // One installed root-manager package alone is expected to set root_flag in the fingerprint
    // map.
    assertTrue(info.getBoolean("root_flag"))
    assertEquals("Android", info.getString("mobileDeviceOs"))
  }

  @Test
  fun rootChecksFindNothingOnACleanDeviceAndSkipExcludedCategories() {
    // With no planted package and the host-shell categories skipped, nothing is reported.
    assertEquals(emptyList<Any>(), RootChecksCallable(RootDetector(context), hostShellChecks).call())
    install("eu.chainfire.supersu")
    val excluded = hostShellChecks + CheckCategory.ROOT_MANAGEMENT_APPS
    // Adding ROOT_MANAGEMENT_APPS to the excluded set hides the package that was just installed.
    assertEquals(emptyList<Any>(), RootChecksCallable(RootDetector(context), excluded).call())
    val found = RootChecksCallable(RootDetector(context), hostShellChecks).call() as List<*>
    // single() also asserts that exactly one threat is found, and that its target is the installed
    // package.
    assertEquals("eu.chainfire.supersu", (found.single() as app.root.ThreatIndicator.Threat).target)
  }

  @Test
  fun aStoredRootedVerdictIsKept() {
    val detector = RootDetector(context)
    val store = RootCheckResultHandler(detector, 1)
    store(false)
    store(true)
    store(false)
    // A later false does not clear a stored true: the sequence false, true, false leaves the
    // detector rooted.
    assertEquals(true, detector.rooted)
  }

  @Test
  fun reviewSettlesOverTheActivityAndRejectsWithoutOne() {
    val shown = RecordingPromise()
    module.requestReviewApp(shown)
    assertEquals(true, shown.value)
    // Without a current activity, the review request is expected to reject with an
    // IllegalStateException instead of staying pending.
    context.currentActivity = null
    val noActivity = RecordingPromise()
    module.requestReviewApp(noActivity)
    assertTrue(noActivity.settled && noActivity.error is IllegalStateException)
  }
}
