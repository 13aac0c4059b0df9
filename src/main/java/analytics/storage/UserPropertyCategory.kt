/*
 * Names the three property categories, each with the text code used to store and send it.
 */
package analytics.storage

/**
 * Which map of a userProperties request a property goes to, in declaration order: user
 * properties, AB groups, feature flags. [code] is its text in storage and in the JavaScript call.
 */
enum class UserPropertyCategory(val code: String) {
    DEFAULT("default"),
    AB_GROUP("abGroup"),
    FEATURE_FLAG("featureFlag"),
}
