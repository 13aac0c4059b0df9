/*
 * An analytics event: a name, "sdkInfo" by default, and its data.
 */
package review

data class ReviewAnalyticsEvent(val eventName: String = "sdkInfo", val eventData: Map<String, Any?>)
