/*
 * Fills a ConfigBuilder when this object is invoked as a function. It wraps the given EventRouter
 * in a RouterAdapter, sets default settings, and registers a single TrackerSetup that combines a
 * ClientParametersProvider bound to the same router with an AppContextProvider for the
 * application.
 */
package com.pelsalia

import analyticsconfig.ConfigBuilder
import analyticsconfig.TrackerSetup
import clientparams.ClientParametersProvider
import defaults.DefaultSettings
import eventkit.AppContextProvider
import routeradapters.RouterAdapter

class AnalyticsConfigurator constructor(
        val application: MainApplication
        , val eventRouter: EventRouter
): (ConfigBuilder) -> Unit {
    override fun invoke(builder: ConfigBuilder) {
        builder.routerAdapter = RouterAdapter(eventRouter)
        builder.defaultSettings = DefaultSettings()
        val contextProvider = AppContextProvider(application, false)
        val clientParametersProvider = ClientParametersProvider(3, eventRouter)
        builder.trackers = listOf(TrackerSetup(clientParametersProvider, contextProvider))
    }
}
