/*
 * Starts a SaveEncryptedKeys edit on the data store of owner and returns what that call returns.
 * invoke creates a new runner bound to the given completion and calls n. The first run sets label
 * to 1 and passes the wrapped edit block to owner.dataStore.a with this runner as continuation. A
 * resume returns the result it is given.
 */
package app.keychain.migration

import kotlin.Unit
import kotlin.jvm.functions.Function1

class SaveEncryptedKeysRunner(
    val owner: KeychainStorage,
    val arg1: c0.d_2,
    val arg2: O8.d_2,
    val arg3: c0.d_2,
    val arg4: c0.d_2,
    completion: ya.a_2?,
) : Aa.j_2(1, completion), Function1<Any?, Any?> {
    var label = 0

    override fun invoke(value: Any?): Any? =
        SaveEncryptedKeysRunner(owner, arg1, arg2, arg3, arg4, value as ya.a_2).n(Unit)

    public override fun n(result: Any?): Any? {
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            ua.p_2.b(result)
            return result
        } else {
            ua.p_2.b(result)
            // arg1, arg3 and arg4 become the three keys and arg2 the encrypted payload, following
            // the constructor order of SaveEncryptedKeys.
            val save = SaveEncryptedKeys(arg1, arg2, arg3, arg4, null)
            label = 1
            // The result is not compared with the suspension marker, so either the marker or the
            // finished value passes straight up.
            return owner.dataStore.a(c0.f_2(save, null), this)
        }
    }
}
