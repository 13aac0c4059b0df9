/*
 * Holds the analytics mapper and metrics client together, with no behavior.
 */
package review

import analytics.MetricsClient

class ReviewAnalyticsRepository(
    val mapper: ReviewAnalyticsMapper,
    val metricsClient: MetricsClient,
)
