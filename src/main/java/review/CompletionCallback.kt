/*
 * Settles the ResultState held by owner at most once: kind 0 records the Throwable argument as a
 * failure, and any other kind records the argument as a success. Either way it then notifies the
 * result listeners and the completion listeners.
 */
package review

import app.deferred.CompletionNotification
import app.dispatch.Listeners
import app.notify.ErrorNotification
import app.result.ResultState

class CompletionCallback(
    private val owner: com.facebook.react.views.text.b_2, private val kind: Int
) : Function1<Any?, Unit>
{
    override fun invoke(p1: Any?)
    {
        when (kind) {
            0 -> {
                val error = p1 as Throwable
                val state = owner.b as ResultState
                // Locking on the state makes the null check and the write one step, so if two
                // callbacks race only the first sets a result and fires listeners; later calls
                // change nothing.
                synchronized(state) {
                    if (state.result == null) {
                        state.result = Result.failure<Any?>(error)
                        Listeners.dispatch(state.resultListeners, ErrorNotification(state, error))
                        Listeners.dispatch(state.completionListeners, CompletionNotification(state, 6, error))
                    }
                }
            }
            else -> {
                val state = owner.b as ResultState
                synchronized(state) {
                    if (state.result == null) {
                        state.result = Result.success(p1)
                        Listeners.dispatch(state.resultListeners, cloud.mindbox.mobile_sdk.utils.a_2(state, p1))
                        Listeners.dispatch(state.completionListeners, CompletionNotification(state, 6, null))
                    }
                }
            }
        }
    }
}
