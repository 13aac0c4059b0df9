package app.root

import io.sentry.internal.debugmeta.c_2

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
) : c_2(parent, code, description, docCodeAppendix)
