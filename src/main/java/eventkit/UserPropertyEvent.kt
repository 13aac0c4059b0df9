/*
 * Which constructor built an instance decides what its shared fields mean. send needs an instance
 * from the internal constructor, because only that one stores a tracker list, a mapper, a minimum
 * version and a router. The property constructor leaves router null and fills the fields with
 * schema, value and operation instead.
 */
package eventkit

import analytics.storage.PropertyOperation
import analytics.storage.UserPropertyCategory
import propertymapping.PropertyMapper
import routing.Router
import statistevents.AnalyticsEvent
import statistics.StatistTransportHolder

/**
 * Two roles under one name, as the shrinker merged them. The analytics client: it hands each event
 * to the trackers ([trackersOrSchema]) that its router lets take it, mapped by [mapperOrValue] once
 * the event passes the version filter ([filterOrOperation]). And a user property: [project],
 * [key], [category], the schema, the value and the operation.
 */
class UserPropertyEvent {
    val trackersOrSchema: Any?
    val mapperOrValue: Any
    val filterOrOperation: Any?
    val project: Any?
    val key: Any?
    val category: Any?
    private val router: Any?

    internal constructor(trackers: ArrayList<StatistTransportHolder>, mapper: PropertyMapper, minimumVersion: Int, router: Router) {
        // Here the shared fields hold the client's trackers, its mapper and the minimum version.
        trackersOrSchema = trackers
        mapperOrValue = mapper
        filterOrOperation = minimumVersion
        this.router = router
        project = null
        key = null
        category = null
    }

    /**
     * Here the shared fields hold schema, value and operation; router stays null.
     */
    constructor(
        project: String,
        key: String,
        category: UserPropertyCategory,
        schema: String?,
        value: Any,
        operation: PropertyOperation,
    ) {
        trackersOrSchema = schema
        mapperOrValue = value
        filterOrOperation = operation
        this.project = project
        this.key = key
        this.category = category
        router = null
    }

    /**
     * Each tracker that the router lets take the event and whose filter its __version passes gets
     * it mapped (versioned from version 1), with its __project as the project it is stored under.
     */
    @Suppress("UNCHECKED_CAST")
    fun send(event: AnalyticsEvent) {
        // Trackers are tried in list order; one that is skipped does not stop the rest.
        for (tracker in trackersOrSchema as ArrayList<StatistTransportHolder>) {
            if (!(router as Router).handle(event, tracker)) continue
            // A missing or non-Int __version counts as 0. With a minimum of 1 such events are
            // skipped; with a minimum of 0 they go through the legacy mapper.
            val version = event.properties["__version"] as? Int ?: 0
            if (version < filterOrOperation as Int) continue
            val mapper = mapperOrValue as PropertyMapper
            val mapped = if (version >= 1) mapper.versionedMapper.transformEvent(event) else mapper.legacyMapper.transformEvent(event)
            // Adding the pair replaces any _project already in the mapped properties; a missing
            // __project adds a null value.
            tracker.transport.postEvent(mapped.name, mapped.properties + ("_project" to event.properties["__project"]))
        }
    }
}
