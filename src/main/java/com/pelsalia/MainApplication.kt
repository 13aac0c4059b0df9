/*
 * At startup, gives the shared router the application, configures analytics through a
 * ConfigBuilder and stores the built service on the router; React Native gets the app's own
 * package.
 */
package com.pelsalia

import analyticsconfig.ConfigBuilder
import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

class MainApplication : Application(), ReactApplication {
  override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
    override fun getPackages(): List<ReactPackage> = listOf(ZeusPackage())
  }

  override fun onCreate() {
    super.onCreate()
    val router = EventRouter.instance
    // Set before the configurator runs, so the router already holds the application while
    // analytics is configured.
    router.application = this
    val builder = ConfigBuilder(this)
    AnalyticsConfigurator(this, router).invoke(builder)
    router.statistService = builder.build()
  }
}
