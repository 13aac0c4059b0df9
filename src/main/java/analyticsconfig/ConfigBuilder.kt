/*
 * Collects tracker setups, defaults and the router adapter, then builds the analytics client by
 * turning each setup into a transport with the shared defaults. build reads routerAdapter, which
 * must be set first or the lateinit access throws.
 */
package analyticsconfig

import com.pelsalia.MainApplication
import defaults.DefaultSettings
import eventkit.UserPropertyEvent
import propertymapping.LegacyMapper
import propertymapping.PropertyMapper
import propertymapping.VersionedMapper
import routeradapters.RouterAdapter

/** What a configuration block sets; [build] makes the analytics client from it. */
class ConfigBuilder(private val application: MainApplication) {
    internal lateinit var routerAdapter: RouterAdapter
    var defaultSettings = DefaultSettings()
    var trackers: List<TrackerSetup> = emptyList()

    /** The client: its trackers take events and properties of version 1 and above. */
    fun build(): UserPropertyEvent = UserPropertyEvent(
        ArrayList(trackers.map { it.create(application, defaultSettings) }),
        PropertyMapper(LegacyMapper(), VersionedMapper()),
        1,
        routerAdapter,
    )
}
