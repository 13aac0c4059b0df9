/*
 * Copies entries from a shared-preferences source into a preference map and returns the merged
 * result. Entries are first limited to the source's keysToMigrate, or all entries if that list is
 * null. Keys the map already holds are then dropped. Each remaining value is written under a key
 * chosen by its runtime type into an editable copy of the map. That copy is finally wrapped in a
 * new map built with true as its second argument.
 */
package app.migration

import prefs.keys.KeyFactory
import prefs.store.MutablePreferenceMap
import prefs.store.PreferenceKey
import prefs.view.SharedPreferencesSource

/** A data migration implementation for [SharedPreferencesSource].  */
class SharedPreferencesMigration {

    /**
     * Map each SharedPreferences entry to its appropriate [PreferenceKey].
     */
    suspend operator fun invoke(prefs: SharedPreferencesSource, options: MutablePreferenceMap): MutablePreferenceMap {
        // Because these keys are removed from the migration, values already present in options win
        // over the source's values.
        val alreadyMigrated: List<String> =
            options
                .asMap()
                .keys
                .map { it.name }

        val all: Map<String, Any?> = prefs.sharedPreferences.all

        // if caller did not provide a set of keys to import, migrate all
        val filtered =
            all.filter { (key, _) -> prefs.keysToMigrate?.contains(key) ?: true }

        // Sets are copied with toSet so the result doesn't share the source's set instance.
        // Example: with source {a=1, b="x", c=true}, keysToMigrate [a, b] and a already in
        // options, only {b="x"} remains.
        val migrateMap = filtered
            .mapValues { if (it.value is Set<*>) (it.value as Set<*>).toSet() else it.value }
            .filterKeys { !alreadyMigrated.contains(it) }

        val edit = MutablePreferenceMap(options.asMap().toMutableMap(), false)

        // Strings get their key from KeyFactory.stringKey, and other types build PreferenceKey
        // directly. Nulls and values of any other type match no branch and are skipped.
        migrateMap.forEach { (key, value) ->
            when (value) {
                is Boolean -> edit.set(PreferenceKey(key), value)
                is Float -> edit.set(PreferenceKey(key), value)
                is Int -> edit.set(PreferenceKey(key), value)
                is Long -> edit.set(PreferenceKey(key), value)
                is String -> edit.set(KeyFactory.stringKey(key), value)
                is Set<*> -> edit.set(PreferenceKey(key), value as Set<String>)
            }
        }

        return MutablePreferenceMap(edit.asMap().toMutableMap(), true)
    }

}
