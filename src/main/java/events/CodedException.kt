package events

/**
 * Exception extension class which allows to set errorcode.
 */
class CodedException : Exception {
    val code: Int
        /** Returns throwable coded.  */
        get() = field

    /**
     * Constructs a new [CodedException] that includes the current stack trace with errorcode
     *
     * @param code Exception code
     */
    internal constructor(code: Int) : super() {
        this.code = code
    }

    /**
     * Constructs a new [CodedException] with the provided detail message and cause with
     * errorcode
     *
     * @param code Exception code
     * @param message Message with details
     * @param throwable Throwable object
     */
    internal constructor(code: Int, message: String?, throwable: Throwable?) : super(message, throwable) {
        this.code = code
    }

    /** Constructs a new [CodedException] with the provided detail message and errorcode  */
    internal constructor(message: String?, code: Int) : super(message) {
        this.code = code
    }

    /** Constructs a new [CodedException] with the provided cause and errorcode; the cause may only be null for code 3  */
    internal constructor(code: Int, throwable: Throwable?) : super(if (code == 3) throwable else throwable!!) {
        this.code = code
    }

    /**
     * Throwable's constructor calls this before code is assigned, so code still reads 0 there. A
     * later call with code 10 returns this without recording a new trace.
     */
    override fun fillInStackTrace(): Throwable {
        return when (code) {
            10 -> synchronized(this) { this }
            else -> super.fillInStackTrace()
        }
    }

    companion object {
        private const val DEFAULT_CODE = 0x0
    }
}
