/*
 * Ignores both kind and the throwable; every call returns a new pair of an empty item list and a
 * 1000 response with an empty body.
 */
package handlers

import io.reactivex.rxjava3.functions.Function
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

/**
 * The transport's send fallback, kind 24: a request that ends without a response (refused
 * connection, timeout) becomes a response with code 1000, which the response handler counts as a
 * failed send, so the items stay stored and the pipeline goes on.
 */
class HandlerFunction(val kind: Int) : Function<Throwable, Any> {
    override fun apply(t: Throwable): Any = emptyList<Any>() to Response.error<Unit>(1000, "".toResponseBody())
}
