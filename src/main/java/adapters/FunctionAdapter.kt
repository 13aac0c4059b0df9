/*
 * Adapts stored Kotlin callbacks to the RxJava Function, Consumer and Action interfaces, and kind
 * picks the call. apply passes its input to the delegate and casts the result to the type that
 * kind expects, so a result of another type throws ClassCastException at the call site.
 */
package adapters

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import root.detect.RootCheckResultHandler

/**
 * The RxJava Function, Consumer and Action roles of the merged DispatchAdapter: [kind] selects the
 * behaviour and [delegate] holds the wrapped Kotlin lambda.
 */
class FunctionAdapter(
    @JvmField val kind: Int,
    @JvmField val delegate: Any?,
) : Function<Any, Any>, Consumer<Any>, Action {

    @Suppress("UNCHECKED_CAST")
    override fun apply(o: Any): Any = when (kind) {
        // Kind 1 expects a Boolean from the root check handler. Every kind other than 1, 18, 19
        // and 21 expects a Pair.
        1 -> (delegate as RootCheckResultHandler).invoke(o) as Boolean
        18 -> (delegate as (Any?) -> Any?).invoke(o) as SingleSource<*>
        19 -> (delegate as (Any?) -> Any?).invoke(o) as Single<*>
        21 -> (delegate as (Any?) -> Any?).invoke(o) as List<*>
        else -> (delegate as (Any?) -> Any?).invoke(o) as Pair<*, *>
    }

    @Suppress("UNCHECKED_CAST")
    override fun accept(o: Any) {
        when (kind) {
            2 -> (delegate as RootCheckResultHandler).invoke(o)
            else -> (delegate as (Any?) -> Any?).invoke(o)
        }
    }

    /**
     * run ignores kind and treats delegate as an Observer to complete, so a delegate of any other
     * type makes the cast throw.
     */
    override fun run() {
        (delegate as Observer<*>).onComplete()
    }
}
