/*
 * Holds both review repositories and builds an SDK info event from them.
 */
package review

class ReviewSdkComponents(
    val reviewAnalyticsRepository: ReviewAnalyticsRepository,
    val sdkInfoRepository: SdkInfoRepository,
)
{
    /**
     * Built on first access, then reused, using the default event name.
     */
    val sdkInfoEvent = lazy {
        val map = sdkInfoRepository.sdkInfo()
        ReviewAnalyticsEvent(
            eventData = map,
        )
    }
}
