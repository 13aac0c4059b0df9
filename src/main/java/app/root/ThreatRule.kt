package app.root

/**
 * target holds the string each rule is matched against. The class is open so NamedThreatRule can
 * add a name.
 */
open class ThreatRule(
    parent: RootCheck,
    code: String,
    val target: String,
    description: String,
    docCodeAppendix: String,
) : ThreatIndicator(parent, code, description, docCodeAppendix)
