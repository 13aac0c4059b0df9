/*
 * Each interface method forwards to the DispatchLambda that kind selects: 18 and 23 have their
 * own, and every other kind uses the error ignorer.
 */
package functions

import events.kit.lambdas.DispatchLambda
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Predicate

/**
 * The analytics client's fixed RxJava callbacks, by kind: 18 maps a timer tick to true, 23 keeps
 * non-empty lists, 19, 20 and 22 ignore an error, 21 completes without doing anything.
 */
class StaticFunction(val kind: Int) : Predicate<Any>, Function<Any, Any>, Consumer<Any>, Action {
    /**
     * A getter, so the choice is made again on every call instead of being stored.
     */
    private val lambda: DispatchLambda
        get() = when (kind) {
            18 -> DispatchLambda.ANY_LONG
            23 -> DispatchLambda.NON_EMPTY_LIST
            else -> DispatchLambda.ERROR_IGNORER
        }

    /**
     * Throws ClassCastException if the selected lambda does not return a Boolean.
     */
    override fun test(t: Any) = lambda.invoke(t) as Boolean

    override fun apply(t: Any) = lambda.invoke(t)

    override fun accept(t: Any) {
        lambda.invoke(t)
    }

    /**
     * Ignores kind: run does nothing for every kind.
     */
    override fun run() {}
}
