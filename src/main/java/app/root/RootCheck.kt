package app.root

/**
 * One check of the root detection: its category, its code in the report, and what a finding means.
 */
abstract class RootCheck(
    val category: CheckCategory,
    val code: String,
    val description: String,
)
