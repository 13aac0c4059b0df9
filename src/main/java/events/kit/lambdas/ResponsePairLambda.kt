/*
 * Invoked with a retrofit Response, it returns Pair(values, response); any other argument makes
 * the cast throw ClassCastException.
 */
package events.kit.lambdas

import kotlin.jvm.internal.Lambda
import retrofit2.Response

/**
 * Pairs the server's response with the items it was sent for (kind 0 of the merged
 * ResponseLambda).
 */
class ResponsePairLambda(
    val kind: Int,
    val values: List<*>,
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(argument: Any?): Any {
        val response = argument as Response<*>
        return Pair(values, response)
    }
}
