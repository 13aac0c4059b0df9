package review

// Accepts and discards its argument: a Unit result for kind 0, a Throwable otherwise.
class IgnoreResultCallback(private val kind: Int) : Function1<Any?, Unit>
{
    override fun invoke(p1: Any?) {
        when (kind) {
            // A null or wrongly typed argument makes the cast throw rather than being ignored.
            0 -> p1 as Unit
            else -> p1 as Throwable
        }
    }

    companion object {
        @JvmField
        val ON_UNIT = IgnoreResultCallback(0)

        @JvmField
        val ON_ERROR = IgnoreResultCallback(1)
    }
}
