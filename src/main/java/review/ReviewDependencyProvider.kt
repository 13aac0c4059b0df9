/*
 * Builds review SDK dependencies on demand, with kind choosing which one invoke returns. Kind 0
 * reads the metrics client from MetricsProvider for the component's context. Kinds 1 and 2 read
 * the component's lazies and wrap them in ReviewSdkComponents or ReviewAnalyticsRepository. Any
 * other kind creates a new SdkInfoRepository.
 */
package review

import analytics.MetricsClient
import android.content.Context
import app.codec.ReviewDataCodec
import app.obfuscation.JsonObfuscator
import events.EventsComponent
import kotlin.Lazy
import metrics.MetricsProvider

class ReviewDependencyProvider(
    private val component: EventsComponent,
    private val kind: Int
) : Function0<Any?>
{
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val context = component.context as Context
                return MetricsProvider.getInstance(context).client
            }
            1 -> {
                // Reading value forces each lazy here, so both repositories exist before
                // ReviewSdkComponents is built.
                val value = (component.reviewAnalyticsRepository as Lazy<ReviewAnalyticsRepository>).value
                val value1 = (component.sdkInfoRepository as Lazy<SdkInfoRepository>).value
                return ReviewSdkComponents(value, value1)
            }
            2 -> {
                val mapperLazy = component.reviewAnalyticsMapper as Lazy<ReviewAnalyticsMapper>
                val metricsClientLazy = component.metricsClient as Lazy<MetricsClient>
                // The mapper and client come from lazies, so they are created on first use and
                // then reused.
                return ReviewAnalyticsRepository((mapperLazy as Lazy<*>).value as ReviewAnalyticsMapper, metricsClientLazy.value)
            }
            else -> {
                // A new repository is built on every call with this kind; nothing is cached here.
                return SdkInfoRepository(io.sentry.hints.i(17), JsonObfuscator(17), ReviewDataCodec())
            }
        }
    }
}
