package events2

import ba.k_2
import network.CompletionResult
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface EventsApi {
    /**
     * The whole list goes as one JSON array body in a single POST.
     */
    @Headers("Content-Type: application/json")
    @POST("gateway/v1/events")
    fun sendEvents(@Body requests: List<EventRequest2>): k_2<CompletionResult<Unit>>
}
