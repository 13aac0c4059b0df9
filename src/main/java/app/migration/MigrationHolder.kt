package app.migration

import app.scope.WorkScope
import library.version.DelegatingAdapter

/** Holds [produceMigrations], a [store] that starts out unset, and a [lock] object.
 */
class MigrationHolder(
    @JvmField val produceMigrations: Function1<*, *>,
    scope: WorkScope,
) {
    /**
     * Volatile so a store assigned on one thread is visible to readers on others.
     */
    @Volatile
    @JvmField
    var store: DelegatingAdapter? = null
    @JvmField
    val lock = Any()
}
