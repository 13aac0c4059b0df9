/*
 * Exposes device and app details to React Native JavaScript under the module name ZeusCore. Fixed
 * values are handed over through getConstants. On each call, getFingerprintInfo gathers locale,
 * timezone, screen, network, emulator, debug, lock and root state and resolves a promise with
 * them. The root check builds an RxJava chain with a 5 second timeout and blocks the calling
 * thread until it yields a Boolean. Haptics and the review prompt are thin wrappers over the
 * platform vibrator and ReviewModule.
 */
package com.pelsalia

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import androidx.annotation.NonNull
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import adapters.FunctionAdapter
import com.facebook.react.module.annotations.ReactModule
import com.review.ReviewModule
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.internal.util.ExceptionHelper
import schedulers.Schedulers
import observers.BlockingMultiObserver
import root.detect.CacheClearHandler
import root.detect.RootCheckResultHandler
import root.detect.RootChecksCallable
import root.detect.RootDetector
import java.util.Locale
import java.util.Objects
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@ReactModule(name = ZeusCoreModule.NAME)
class ZeusCoreModule(reactContext: ReactApplicationContext?) :
  ReactContextBaseJavaModule(reactContext) {

  companion object {
    const val NAME = "ZeusCore"

    /** How long the root checks may run before the check reports no threats. */
    const val ROOT_CHECK_TIMEOUT_SECONDS = 5L

    /** @noinspection HardwareIds
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context?): String? {
      // ANDROID_ID is a hex string that, from Android 8 on, differs per app signing key, user and
      // device, so other apps see a different value.
      return Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)
    }
  }

  @get:NonNull
  override val name: String
    get() = NAME

  private fun getMobileDeviceModel(): String {
    val str: String = Build.MODEL
    // Each character outside the range from space to 0x7F becomes a question mark, so "Phone™ X"
    // is sent as "Phone? X".
    return str.replace("[^\\x20-\\x7F]".toRegex(), "?")
  }

  private val timezoneOffsetInMinutes: Int
    get() {
      val zoneId = TimeZone.getDefault()

      // rawOffset leaves out daylight saving, so a zone gives the same value all year.
      val offsetInMillis = zoneId.rawOffset

      val offsetInMinutes = TimeUnit.MILLISECONDS.toMinutes(offsetInMillis.toLong()).toInt()

      // Negated to follow the sign of JavaScript's Date.getTimezoneOffset: at UTC+3, 10,800,000 ms
      // gives 180 minutes and -180 is returned.
      return -offsetInMinutes
    }

  private fun isDebug(context: Context): Boolean {
    val pm = context.applicationInfo
    // True when the app's manifest flags include FLAG_DEBUGGABLE.
    return (pm.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
  }

  private fun isDeviceRooted(context: Context): Boolean {
    // A new detector is made on every call, and the branches below read its rooted, pendingTask
    // and cachedResults state.
    val detector = RootDetector(context)
    val single: Single<Any> = if (detector.rooted == true) {
      // A previous check already reported the device as rooted
      val cachedValue = detector.rooted
      Objects.requireNonNull(cachedValue, "item is null")
      Single.just<Any>(cachedValue!!)
    } else {
      val properties = RootDetector.DEFAULT_EXCLUDED_CHECKS
      // Double-checked locking: only one thread builds and stores detector.pendingTask, and later
      // calls reuse the stored value.
      val source = detector.pendingTask ?: synchronized(detector) {
        detector.pendingTask ?: run {
          val results = detector.cachedResults
          // Results already stored on the detector are replayed directly instead of running the
          // checks again.
          if (results != null && !results.isEmpty()) {
            Objects.requireNonNull(results, "item is null")
            Single.just<Any>(results)
          } else {
            // Build the shared root check once and keep it on the detector
            val check = Single.fromCallable<Any>(RootChecksCallable(detector, properties))
            val checkWithCallback = check.onErrorReturn(CacheClearHandler(detector))
            val unit = TimeUnit.SECONDS
            val emptyResult = emptyList<Any>()
            Objects.requireNonNull(emptyResult, "item is null")
            val fallback = Single.just<Any>(emptyResult)
            val scheduler = Schedulers.computation
            Objects.requireNonNull(unit, "unit is null")
            Objects.requireNonNull(scheduler, "scheduler is null")
            // If the check has not emitted within 5 seconds on the computation scheduler, the
            // fallback emits an empty list instead of a timeout error.
            val timed = checkWithCallback.timeout(ROOT_CHECK_TIMEOUT_SECONDS, unit, scheduler, fallback)
            val handled = timed.doFinally(CacheClearHandler(detector))
            // cache() runs the upstream chain at most once and replays its outcome to every
            // subscriber, so concurrent callers share one run.
            detector.pendingTask = handled.cache()
            // Throws if pendingTask is still null after being assigned, rather than subscribing to
            // nothing.
            requireNotNull(detector.pendingTask)
          }
        }
      }
      // Only this branch maps its source, while the rooted branch above emits the stored value
      // unchanged.
      val mapped = source.map(FunctionAdapter(1, RootCheckResultHandler(detector, 0)))
      mapped.doOnSuccess(FunctionAdapter(2, RootCheckResultHandler(detector, 1)))
    }

    // Block until the check delivers its result
    val observer = BlockingMultiObserver(1)
    single.subscribe(observer)
    // A count of zero means the result already arrived during subscribe, so no wait is needed.
    if (observer.count != 0L) {
      try {
        observer.await()
      } catch (e: InterruptedException) {
        // On interrupt, the observer is cancelled and its upstream disposed before the exception is
        // rethrown wrapped.
        observer.cancelled = true
        val disposable = observer.upstream
        disposable?.dispose()
        throw ExceptionHelper.wrapOrThrow(e)
      }
    }
    val error = observer.error
    if (error != null) {
      // An error delivered by the chain is rethrown here on the caller's thread.
      throw ExceptionHelper.wrapOrThrow(error)
    }
    // The cast throws if the chain emitted something other than a Boolean.
    return observer.value as Boolean
  }

  val isDevice: Boolean
    get() = !isEmulator

  private val isEmulator: Boolean
    @SuppressLint("HardwareIds")
    get() {
      // Any one matching build property marks an emulator. Because && binds tighter than ||, the
      // last test needs both brand and device to start with "generic". The "nox" tests lowercase
      // the value first, while the other contains checks are case-sensitive.
      if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains(
          "google_sdk"
        ) || Build.MODEL.lowercase()
          .contains("droid4x") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains(
          "Genymotion"
        ) || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu") || Build.HARDWARE.contains(
          "vbox86"
        ) || Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("google_sdk") || Build.PRODUCT.contains(
          "sdk_google"
        ) || Build.PRODUCT.contains("sdk_x86") || Build.PRODUCT.contains("vbox86p") || Build.PRODUCT.contains(
          "emulator"
        ) || Build.PRODUCT.contains("simulator") || Build.BOARD.lowercase()
          .contains("nox") || Build.BOOTLOADER.lowercase().contains("nox") || Build.HARDWARE.lowercase()
          .contains("nox") || Build.PRODUCT.lowercase()
          .contains("nox") || Build.SERIAL.lowercase()
          .contains("nox") || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
      ) {
        return true
      }
      return false
    }

  private fun isLockedDevice(context: Context): Boolean {
    // A missing keyguard service counts as not locked.
    val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager? ?: return false
    // isKeyguardSecure reports whether a PIN, pattern or password is set, not whether the screen
    // is locked at this moment.
    return keyguardManager.isKeyguardSecure

  }

  val vibrator: Vibrator
    get() {
      // From API 31 the vibrator is reached through VibratorManager, and older versions use the
      // deprecated VIBRATOR_SERVICE.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val manager =
          reactApplicationContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
        return manager.defaultVibrator
      } else {
        @Suppress("DEPRECATION")
        return reactApplicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
      }
    }

  @ReactMethod
  fun callHapticEffect(pattern: String) {
    // Any name not listed falls back to the short profile.
    val effect = when (pattern) {
      "impactHeavy" -> PushNotificationHelper.timingProfileLong
      "soft" -> PushNotificationHelper.timingProfileShortAlt
      "rigid" -> PushNotificationHelper.timingProfileMediumAlt
      "impactMedium" -> PushNotificationHelper.timingProfileMedium
      else -> PushNotificationHelper.timingProfileShort
    }
    // A repeat index of -1 plays the waveform once, and createWaveform requires timings and
    // amplitudes of equal length.
    vibrator.vibrate(
      VibrationEffect.createWaveform(
        effect.timings, effect.amplitudes, -1
      )
    )
  }

  /**
   * React Native reads these when the module is set up, so JavaScript sees them as fixed values
   * rather than fresh reads per call.
   */
  override fun getConstants(): MutableMap<String, Any?> {
    val constants = HashMap<String, Any?>()
    constants["appName"] = "journal"
    constants["appSchema"] =
      reactApplicationContext.resources.getString(R.string.app_scheme)
    constants["appBuild"] = 1359.toString()
    constants["appVersion"] = "4.10.3"
    constants["variant"] = "production"
    constants["distributive"] = "rustore"
    // True unless the emulator heuristics below match.
    constants["isDevice"] = isDevice
    constants["deviceBrand"] = Build.BRAND
    constants["deviceId"] = getDeviceId(reactApplicationContext)
    constants["deviceManufacturer"] = Build.MANUFACTURER
    constants["deviceModel"] = Build.MODEL
    constants["systemVersion"] = Build.VERSION.RELEASE
    constants["platform"] = "android"
    return constants
  }

  /** @noinspection LocalVariableCanBeJoinedWithAssignment
   */
  @ReactMethod
  fun getFingerprintInfo(promise: Promise) {
    val params: WritableMap = Arguments.createMap()

    params.putString("appVersion", "4.10.3")

    params.putString("clientLanguage", Locale.getDefault().language)

    params.putInt("clientTimezone", timezoneOffsetInMinutes)

    params.putString("mobileDeviceId", getDeviceId(reactApplicationContext))

    params.putString("mobileDeviceModel", getMobileDeviceModel())

    params.putString("mobileDeviceOs", "Android")

    params.putString("mobileDeviceOsVersion", Build.VERSION.RELEASE)

    val metrics = reactApplicationContext.resources.displayMetrics
    params.putInt("screenDpi", metrics.densityDpi)
    params.putInt("screenHeight", metrics.heightPixels)
    params.putInt("screenWidth", metrics.widthPixels)

    val connectivityManager =
      reactApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    var connectionType = "Unknown"
    // The value stays "Unknown" when the service is missing, when there is no active network, or
    // when the network is neither Wi-Fi nor cellular. Wi-Fi wins when both transports are present.
    if (connectivityManager != null) {
      try {
        // Reading the active network needs ACCESS_NETWORK_STATE, and without it a
        // SecurityException leaves the type as "Unknown".
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)

        if (capabilities != null) {
          if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            connectionType = "WiFi"
          } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            connectionType = "Cellular"
          }
        }
      } catch (ignored: SecurityException) {
        // Permission denied
      }
    }
    params.putString("connectionType", connectionType)

    params.putInt("emulator", if (isEmulator) 1 else 0)

    val context = reactApplicationContext
    // compareTo(false) maps true to 1 and false to 0, matching the emulator flag's 0/1 form.
    params.putInt("debug", isDebug(context).compareTo(false))

    val lockedContext = reactApplicationContext
    params.putInt("lockedDevice", isLockedDevice(lockedContext).compareTo(false))

    val rootedContext = reactApplicationContext
    // Unlike the other flags this is a boolean. The call blocks until the root check finishes or
    // times out, so the promise resolves only after that.
    params.putBoolean("root_flag", isDeviceRooted(rootedContext))

    promise.resolve(params)
  }

  @ReactMethod
  fun requestReviewApp(promise: Promise) {
    try {
      ReviewModule.requestReviewApp(reactApplicationContext, promise, currentActivity)
    } catch (e: Exception) {
      // Only exceptions thrown synchronously by ReviewModule reach this reject.
      promise.reject("[ZeusCoreModule]: requestReviewApp error", e)
    }
  }
}
