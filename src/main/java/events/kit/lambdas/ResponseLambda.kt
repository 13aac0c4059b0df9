/*
 * For kind 0, pairs the stored values with a completion result. For any other kind, if the values
 * are non-empty, it joins them and passes the text with the key "proxies" to the given scope
 * object.
 */
package events.kit.lambdas

import base.LambdaBase
import io.sentry.e0_2
import network.CompletionResult

class ResponseLambda(
    val kind: Int,
    val values: List<*>,
) : LambdaBase(1), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                val response = p1 as CompletionResult<*>
                return Pair(values, response)
            }
            else -> {
                val scope = p1 as e0_2
                val proxies = values
                // An empty list is skipped, so n is not called when there are no proxies.
                if (proxies.isNotEmpty()) {
                    scope.n(
                        proxies.joinToString(
                            transform = io.sentry.okhttp.c_2.A as (Any?) -> CharSequence,
                        ),
                        "proxies",
                    )
                }
                return Unit
            }
        }
    }
}
