/*
 * Turns a finding of one indicator into a Threat.
 */
package app.root

/** One indicator of a root check. A finding on a device becomes a [Threat]. */
open class ThreatIndicator(
    val parent: RootCheck,
    val code: String,
    val description: String,
    val docCodeAppendix: String,
) {
    /** What was found: the check, this indicator's code with its doc appendix, and what matched. */
    data class Threat(val category: String, val code: String, val description: String, val target: String?)

    /**
     * Joins the parent's code and this code with a dot and adds the appendix, so "01", "05" and ""
     * give "01.05". The category is the enum constant's name.
     */
    fun toThreat(target: String?) =
        Threat(parent.category.name, parent.code + "." + code + docCodeAppendix, description, target)
}
