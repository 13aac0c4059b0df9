/*
 * Holds three resumable tasks in one class, chosen by kind and driven through n. invoke casts its
 * argument to the completion, builds a fresh instance with the same receiver and kind, and starts
 * it with n(Unit). Kind 0 passes the dataStore.data of a KeychainStorage to L_2.h. Kind 1 removes
 * migrated keys from SharedPreferences and, once the store is empty, calls a0.a_2.a on the
 * context. Kind 2 delegates to a SuspendTask. label is 0 before the start and 1 after it, and any
 * other value throws.
 */
package app.keychain.migration

import android.content.SharedPreferences

import ec.L_2

import java.io.IOException

import kotlin.Unit
import kotlin.jvm.functions.Function1

class MigrationCoroutine(
    val receiver: Any?,
    completion: ya.a_2?,
    val kind: Int,
) : Aa.j_2(1, completion), Function1<Any?, Any?> {
    var label = 0

    override fun invoke(value: Any?): Any? {
        val completion = value as ya.a_2
        return when (kind) {
            // Each call gets a new instance because label is mutable. A reused one would no longer
            // take the start branch.
            0 -> MigrationCoroutine(receiver as KeychainStorage, completion, 0).n(Unit)
            1 -> MigrationCoroutine(receiver as a0.c_2, completion, 1).n(Unit)
            else -> MigrationCoroutine(receiver as SuspendTask, completion, 2).n(Unit)
        }
    }

    public override fun n(result: Any?): Any? {
        var value = result
        val suspended = za.a_2.COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // On resume, the delivered value goes through ua.p_2.b and is then returned
                    // unchanged as the result.
                    ua.p_2.b(value)
                } else {
                    ua.p_2.b(value)
                    val data = (receiver as KeychainStorage).dataStore.data
                    // label is set before the call, so that a resumption after suspension takes
                    // the label 1 branch.
                    label = 1
                    value = L_2.h(data, this)
                    // The suspension marker is passed straight up, and the real value arrives
                    // later through n.
                    if (value === suspended) {
                        return suspended
                    }
                }
                return value
            }

            1 -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ua.p_2.b(value)
                } else {
                    ua.p_2.b(value)
                    // This branch has no suspension point, so a second call to n with label 1 just
                    // returns Unit without touching the preferences.
                    label = 1
                    val migration = receiver as a0.c_2
                    val editor = (migration.d.value as SharedPreferences).edit()
                    val pendingKeys = migration.e
                    // A null key list clears every entry. A non-null list removes only the keys it
                    // holds, and an empty list removes nothing.
                    if (pendingKeys == null) {
                        editor.clear()
                    } else {
                        for (key in pendingKeys) {
                            editor.remove(key as String)
                        }
                    }
                    // commit writes synchronously and returns false on failure. That false is
                    // turned into an IOException, so the migration step fails visibly.
                    if (!editor.commit()) {
                        throw IOException("Unable to delete migrated keys from SharedPreferences.")
                    }
                    // Emptiness is checked after the commit, so it reflects the store once the
                    // keys are gone.
                    if ((migration.d.value as SharedPreferences).all.isEmpty()) {
                        val context = migration.c
                        // With a null context, the empty store is left as it is.
                        if (context != null) {
                            a0.a_2.a(context, "RN_KEYCHAIN")
                        }
                    }
                    // Clearing the list after a successful commit means a later run with the same
                    // object removes nothing, rather than clearing everything.
                    pendingKeys?.clear()
                }
                return Unit
            }

            else -> {
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ua.p_2.b(value)
                } else {
                    ua.p_2.b(value)
                    label = 1
                    // This instance is passed as the continuation. A suspension marker is handed
                    // upward, and any other value is returned directly.
                    value = (receiver as SuspendTask).invoke(this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                return value
            }
        }
    }
}
