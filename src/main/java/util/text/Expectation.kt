/*
 * Appends a collection's elements to a builder with separator between them, and describes itself
 * as an expectation of that separator. The variant argument is not stored.
 */
package util.text

import java.io.IOException
import java.util.AbstractCollection
import java.util.Objects
import util.parse.Describable

class Expectation(@JvmField val separator: String, variant: Int) : Describable {
    fun appendTo(builder: StringBuilder, elements: AbstractCollection<*>) {
        try {
            builder.apply {
                for ((i, element) in elements.withIndex()) {
                    if (i > 0) append(separator)
                    // A null element throws NullPointerException, and any elements before it stay
                    // appended to the builder.
                    val item = Objects.requireNonNull(element)
                    append(if (item is CharSequence) item else item.toString())
                }
            }
        } catch (e: IOException) {
            throw AssertionError(e)
        }
    }

    override fun describe(): String = "expected '$separator'"
}
