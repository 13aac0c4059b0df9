/*
 * A fixed level, Log.INFO, set when the object is first loaded.
 */
package logging

/** The root detection's report log; its level is read before a report is built. */
object FrontLogs {
    @JvmStatic
    val level: Int = android.util.Log.INFO
}
