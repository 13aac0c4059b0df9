/*
 * Picks one of several behaviours by functionId, so this one Function1 class can serve as many
 * different callable references. The constructor passes arity, flags, owner, receiver, name and
 * signature to the base reference class. Each branch then casts either the incoming value or the
 * inherited field b to the type that branch expects. Branch 0 builds an a0.c_2 from the context
 * and hands it to r_2.c. Branches 1 to 8 forward the value and return Unit, while the remaining
 * branches return a converted or looked-up result.
 */
package app.keychain.migration

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

import kotlin.Unit
import kotlin.jvm.functions.Function1

import nc.q_2
import nc.w_2

import va.B_2
import va.r_2

class BridgeFunction(
    referenceArity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val functionId: Int,
) : Ja.m_2(referenceArity, flags, owner, receiver, name, signature), Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        // Any functionId outside 0 to 14 falls to the last branch, which does the same as 14. A
        // cast that does not match in any branch throws ClassCastException.
        return when (functionId) {
            0 -> {
                // A non-Context argument throws here. The same context becomes the first argument
                // of the a0.c_2 that is built.
                val context = value as Context
                val keysToMigrate = b0.k_2.a
                val migrate = b0.j_2(keysToMigrate, null)
                val migrationCheck = b0.i(3, null)
                val keySet = a0.d_2.a
                r_2.c(a0.c_2(context, keySet, migrate, migrationCheck))
            }
            // Branches 1 and 2 send a plain value and a Throwable to the same cast receiver. Both
            // discard whatever it returns and yield Unit.
            1 -> {
                (b as ba.e_2).f(value)
                Unit
            }
            2 -> {
                (b as ba.e_2).onError(value as Throwable)
                Unit
            }
            // Branches 3 to 8 differ only in the cast applied to value before set, so a value of
            // the wrong type fails at the cast rather than inside set.
            3 -> {
                (b as Qa.i).set(value as X4.a_2)
                Unit
            }
            4 -> {
                (b as Qa.i).set(value as X4.d_2)
                Unit
            }
            5 -> {
                (b as Qa.i).set(value as Drawable)
                Unit
            }
            6 -> {
                (b as Qa.i).set(value as LayerDrawable)
                Unit
            }
            7 -> {
                (b as Qa.i).set(value as LayerDrawable)
                Unit
            }
            8 -> {
                (b as Qa.i).set(value as X4.k_2)
                Unit
            }
            9 -> (b as nc.r_2).a(value) as mc.a_2
            10 -> {
                val mapping = b as nc.m_2
                val spec: w_2 = mapping.a
                // The number is shifted down by spec.b before the lookup. For example, with spec.b
                // of 1 and an input that maps to 3, B_2.G receives 2.
                val intValue = (spec.a.a(value) as Number).toInt()
                // A null lookup is not returned as null. The branch instead yields v0.a_2.n built
                // from the value, spec.d and a fixed message.
                val text = B_2.G(intValue - spec.b, mapping.b) as String?
                text ?: v0.a_2.n(
                    androidx.datastore.preferences.protobuf.g_2.r(intValue, "The value ", " of "),
                    spec.d,
                    " does not have a corresponding string representation",
                )
            }
            11 -> (b as nc.r_2).a.get(value)
            12 -> (b as q_2).a(value)
            // Returns true regardless of the input.
            13 -> true
            14 -> (b as nc.r_2).a(value) as Int?
            else -> (b as nc.r_2).a(value) as Int?
        }
    }
}
