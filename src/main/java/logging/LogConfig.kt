/*
 * A fixed level, Log.INFO, set when the object is first loaded.
 */
package logging

/** The analytics client's log level; read where the client would log. */
object LogConfig {
    @JvmStatic
    val level: Int = android.util.Log.INFO
}
