/*
 * Holds argument-checking functions selected by kind: kinds 0 to 2 take a Throwable and return
 * Unit, kind 3 reports whether a list is non-empty, and any other kind takes a Long and returns
 * true. The companion keeps one shared instance per kind.
 */
package events.kit.lambdas

import kotlin.jvm.internal.Lambda

class DispatchLambda(
    arity: Int,
    val kind: Int,
) : Lambda<Any?>(arity), (Any?) -> Any? {
    override fun invoke(argument: Any?): Any {
        when (kind) {
            0 -> {
                argument as Throwable
                return Unit
            }
            1 -> {
                argument as Throwable
                return Unit
            }
            2 -> {
                argument as Throwable
                return Unit
            }
            3 -> {
                return (argument as List<*>).isNotEmpty()
            }
            else -> {
                // The cast throws for null or a non-Long argument, so true comes back only for a
                // Long.
                argument as Long
                return true
            }
        }
    }

    companion object {
        @JvmField
        val ERROR_IGNORER = DispatchLambda(1, 0)

        @JvmField
        val ERROR_IGNORER_ALT = DispatchLambda(1, 1)

        @JvmField
        val ERROR_IGNORER_THIRD = DispatchLambda(1, 2)

        @JvmField
        val NON_EMPTY_LIST = DispatchLambda(1, 3)

        @JvmField
        val ANY_LONG = DispatchLambda(1, 4)
    }
}
