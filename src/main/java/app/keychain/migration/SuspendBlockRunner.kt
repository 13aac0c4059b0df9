/*
 * Wraps a one-argument suspend block as a two-argument function that ignores its first argument. c
 * and k build a fresh runner with the same block and start it. n calls the block once with this
 * runner as its continuation and returns either the suspension marker or the block's result.
 */
package app.keychain.migration

import bc.E_2

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

class SuspendBlockRunner(
    function: Function1<*, *>,
    completion: ya.a_2?,
) : Aa.j_2(2, completion), Function2<Any?, Any?, Any?> {
    var label = 0
    /**
     * The cast throws if the function is not an Aa.j_2, so only such blocks can be wrapped.
     */
    val block: Aa.j_2 = function as Aa.j_2

    public override fun c(value: Any?, completion: ya.a_2): ya.a_2 {
        // value is dropped. Only the block and the new completion carry over to the copy.
        return SuspendBlockRunner(block as Function1<*, *>, completion)
    }

    public override fun k(value: Any?, completion: Any?): Any? {
        // value must still be an E_2 even though it is ignored, otherwise the cast throws.
        return (c(value as E_2, completion as ya.a_2) as SuspendBlockRunner).n(Unit)
    }

    public override fun n(result: Any?): Any? {
        var value = result
        val suspended = za.a_2.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            ua.p_2.b(value)
        } else {
            ua.p_2.b(value)
            label = 1
            value = (block as Function1<Any?, Any?>).invoke(this)
            if (value === suspended) {
                return suspended
            }
        }
        // On resume, the delivered value passes through ua.p_2.b and becomes the result.
        return value
    }
}
