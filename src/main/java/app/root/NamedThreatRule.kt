/*
 * Adds a name beside the value, which becomes the target, and always appends ":*YY*".
 */
package app.root

class NamedThreatRule(
    parent: DangerousPropsCheck,
    code: String,
    val name: String,
    value: String,
    description: String,
) : ThreatRule(parent, code, value, description, ":*YY*")
