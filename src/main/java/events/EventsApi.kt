/*
 * Retrofit endpoint that posts a batch of StatistRequest objects as one JSON body and emits the
 * raw response through an RxJava Single.
 */
package events

import io.reactivex.rxjava3.core.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface EventsApi {
    @Headers("Content-Type: application/json")
    @POST("gateway/v1/events")
    fun sendEvents(@Body requests: List<@JvmSuppressWildcards StatistRequest>): Single<Response<Unit>>
}
