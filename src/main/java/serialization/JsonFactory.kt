/*
 * Each create() call builds a new Json instance configured by JsonConfig.
 */
package serialization

import events.JsonConfig
import kotlinx.serialization.json.Json

/** The analytics client's JSON settings. */
object JsonFactory {
    fun create(): Json = Json(builderAction = JsonConfig)
}
