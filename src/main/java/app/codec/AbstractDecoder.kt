/*
 * Implements two decoding interfaces where each per-element read (descriptor plus index) ignores
 * its arguments and forwards to a single-value read. Subclasses must supply the byte, short, int
 * and long reads. The other primitive and string reads end in throwUnsupported. Structure and
 * element lookups return this, so one object plays both roles for the whole read. The companion
 * holds static helpers: an arity check, class-loader fallback, a debug dump, image event names,
 * SHA-1 key hashing, clip-radius lookup, a backtracking parser, animation JSON parsing and
 * dp/sp/px conversions.
 */
package app.codec

import Ja.F_2
import Ob.O_2
import X8.L_2
import lc.Z_2
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Looper
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.json.JSONObject

abstract class AbstractDecoder : uc.b_2, uc.a_2 {

    abstract override fun A(): Byte

    abstract override fun B(): Short

    /**
     * throwUnsupported is open, so an override might return; the trailing NullPointerException
     * makes sure this method still never returns a value.
     */
    override fun C(): Float {
        throwUnsupported()
        throw NullPointerException()
    }

    /**
     * The descriptor and index are ignored; every indexed long read becomes the subclass's p().
     */
    override fun D(descriptor: tc.g_2, index: Int): Long = p()

    override fun E(): Double {
        throwUnsupported()
        throw NullPointerException()
    }

    /**
     * Both listeners are cast to b7.l_2?, so null passes but a non-null listener of another type
     * fails with ClassCastException before createClient runs.
     */
    open fun buildClient(
            context: Context?,
            looper: Looper?,
            connectionInfo: Dd.o_2?,
            clientOptions: Any?,
            connectedListener: a7.g_2?,
            disconnectedListener: a7.h?
    ): a7.c_2 {
        return createClient(
                context,
                looper,
                connectionInfo,
                clientOptions,
                connectedListener as b7.l_2?,
                disconnectedListener as b7.l_2?
        )
    }

    /**
     * The base version always throws, so buildClient only works when a subclass overrides this
     * method.
     */
    open fun createClient(
            context: Context?,
            looper: Looper?,
            connectionInfo: Dd.o_2?,
            clientOptions: Any?,
            connectedListener: b7.l_2?,
            disconnectedListener: b7.l_2?
    ): a7.c_2 {
        throw UnsupportedOperationException("buildClient must be implemented")
    }

    /**
     * Goes through t, which hands this object to deserializer.c so the deserializer pulls values
     * back out through the read methods here.
     */
    open fun decodeSerializableValue(deserializer: rc.a_2): Any? = t(deserializer)

    open fun throwUnsupported() {
        // The message is built from this object's runtime class, passed through F_2.a.b.
        throw rc.h("${F_2.a.b(javaClass)} can't retrieve untyped values")
    }

    override fun a(descriptor: vc.X_2, index: Int): Double = E()

    override fun b(descriptor: tc.g_2, index: Int, deserializer: rc.a_2, previousValue: Any?): Any? =
        decodeSerializableValue(deserializer)

    override fun c(descriptor: tc.g_2, index: Int): Int = l()

    override fun d(): Boolean {
        throwUnsupported()
        throw NullPointerException()
    }

    override fun e(): Char {
        throwUnsupported()
        throw NullPointerException()
    }

    override fun f(enumDescriptor: tc.g_2): Int {
        throwUnsupported()
        throw NullPointerException()
    }

    /**
     * Looks up the element's descriptor with descriptor.i(index), but y ignores it and returns
     * this, so nested reads continue on the same object.
     */
    override fun g(descriptor: vc.X_2, index: Int): uc.b_2 = y(descriptor.i(index))

    override fun h(descriptor: vc.X_2, index: Int): Byte = A()

    /**
     * Ending a structure needs no bookkeeping here, so this is a no-op.
     */
    override fun i(descriptor: tc.g_2) {}

    abstract override fun l(): Int

    override fun n(): String {
        throwUnsupported()
        throw NullPointerException()
    }

    /**
     * Returns null without reading only when deserializer.a().c() is false and q() is false; since
     * q() is true here, the base class always decodes unless a subclass overrides q.
     */
    override fun o(descriptor: vc.V_2, index: Int, deserializer: rc.a_2, previousValue: Any?): Any? =
        if (!deserializer.a().c() && !q()) null else decodeSerializableValue(deserializer)

    abstract override fun p(): Long

    override fun q(): Boolean = true

    override fun r(descriptor: tc.g_2): uc.a_2 = this

    override fun s(descriptor: tc.g_2, index: Int): String = n()

    override fun t(deserializer: rc.a_2): Any? = deserializer.c(this)

    override fun u(descriptor: vc.X_2, index: Int): Char = e()

    override fun w(descriptor: vc.X_2, index: Int): Short = B()

    override fun x(descriptor: vc.X_2, index: Int): Float = C()

    override fun y(descriptor: tc.g_2): uc.b_2 = this

    override fun z(descriptor: vc.X_2, index: Int): Boolean = d()

    companion object {
        @JvmField
        var messagingInstance: com.google.firebase.messaging.m_2? = null

        // Throws when Callers.arity differs from the argument count; for example, arity 2 with 3
        // arguments gives "Callable expects 2 arguments, but 3 were provided."
        @JvmStatic
        fun checkArguments(caller: Ua.g_2, args: Array<out Any?>) {
            if (Callers.arity(caller) != args.size) {
                throw IllegalArgumentException(
                        "Callable expects " + Callers.arity(caller) + " arguments, but " + args.size + " were provided."
                )
            }
        }

        @JvmStatic
        fun resolveClassLoader(loader: ClassLoader?): ClassLoader {
            var result = loader
            if (result == null) {
                val contextClassLoader = Thread.currentThread().contextClassLoader
                if (contextClassLoader != null) {
                    return contextClassLoader
                }
                result = ClassLoader.getSystemClassLoader()
            }
            return result!!
        }

        @JvmStatic
        fun describe(descriptor: O_2): String {
            val builder = StringBuilder()
            appendDebugLine("type: $descriptor", builder)
            appendDebugLine("hashCode: " + descriptor.hashCode(), builder)
            appendDebugLine("javaClass: " + descriptor.javaClass.canonicalName, builder)
            var current: Za.l_2? = descriptor.q()
            while (current != null) {
                appendDebugLine("fqName: " + zb.g_2.c.w(current), builder)
                appendDebugLine("javaClass: " + current.javaClass.canonicalName, builder)
                current = current.q_4()
            }
            return builder.toString()
        }

        @JvmStatic
        fun appendDebugLine(text: String, builder: StringBuilder) {
            builder.append(text)
            builder.append('\n')
        }

        @JvmStatic
        fun imageEventName(eventType: Int): String = when (eventType) {
            1 -> "topError"
            2 -> "topLoad"
            3 -> "topLoadEnd"
            4 -> "topLoadStart"
            5 -> "topProgress"
            else -> throw IllegalStateException("Invalid image event: $eventType")
        }

        @JvmStatic
        fun firstResourceId(key: c3.e_2): String {
            try {
                return hashUri(key)
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException(e)
            }
        }

        @JvmStatic
        fun clipRadius(owner: I9.a_2, view: View): Float {
            var result = 0.0f
            if (view !is d9.l_2 && view !is B9.b_2) {
                val radius = if (view is s5.c_2 && com.bumptech.glide.c_2.i(view) > 0.0f && view.overflow == "hidden") {
                    com.bumptech.glide.c_2.i(view)
                } else {
                    0.0f
                }
                if (radius > 0.0f) {
                    return radius
                }
                // A view tag may point at the group to continue the search from instead of the direct parent.
                val group: ViewGroup? = if (view.parent != null) {
                    val parent = view.parent as ViewGroup
                    (view.getTag(2131362244) ?: parent) as ViewGroup
                } else {
                    null
                }
                if (group != null) {
                    result = clipRadius(owner, group)
                }
            }
            return result
        }

        @JvmStatic
        fun resourceIds(key: c3.e_2): ArrayList<String> {
            try {
                val list = ArrayList<String>(1)
                list.add(hashUri(key))
                return list
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException(e)
            }
        }

        // Explores the parser branches depth-first and collects the errors of every failed branch.
        @JvmStatic
        fun parse(structure: pc.q_2, input: String, initialContainer: pc.c_2): pc.c_2 {
            val errors = ArrayList<pc.j_2>()
            val states = mutableListOf(pc.l_2(initialContainer, structure, 0))
            outer@ while (true) {
                // An empty stack means every branch failed. One error gives "Position N: message".
                // Several are sorted with pc.m_2(0) and joined after "Errors: ".
                val state = states.removeLastOrNull()
                if (state == null) {
                    if (errors.size > 1) {
                        errors.sortWith(pc.m_2(0))
                    }
                    val message = if (errors.size == 1) {
                        "Position " + errors[0].a + ": " + ((errors[0].b as Function0<*>).invoke() as String)
                    } else {
                        // Capacity is only a size guess of about 33 characters per error.
                        val builder = StringBuilder(errors.size * 33)
                        errors.joinTo(builder, ", ", "Errors: ", transform = pc.o_2.a)
                        builder.toString()
                    }
                    throw pc.k_2(message)
                }
                // Each branch works on its own copy, so operations that fill in the container on
                // one branch never leak into siblings pushed from the same snapshot.
                val container = state.a.copy() as pc.c_2
                val current = state.b
                val operationCount = current.a.size
                var position = state.c
                var index = 0
                while (index < operationCount) {
                    // An operation returns either the next position as an Int or a pc.j_2 error.
                    // An error drops this branch and resumes with the next stacked state.
                    val result = (current.a[index] as pc.p_2).a(container, input, position)
                    if (result is Int) {
                        position = result
                        index++
                        continue
                    }
                    if (result !is pc.j_2) {
                        throw IllegalStateException("Unexpected parse result: $result")
                    }
                    errors.add(result)
                    continue@outer
                }
                val followedBy = current.b
                // A branch with no followers succeeds only if it consumed the whole input. For
                // input of length 5 stopping at 3, an error at position 3 is recorded and the
                // search goes on. The first full match returns at once, discarding errors already
                // gathered.
                if (followedBy.isEmpty()) {
                    if (position == input.length) {
                        return container
                    }
                    errors.add(pc.j_2(position, pc.n_2.a))
                    continue
                }
                // Pushed in reverse so followedBy[0] is popped first; with three followers they
                // are pushed 2, 1, 0 and explored 0, 1, 2.
                for (i in followedBy.size - 1 downTo 0) {
                    states.add(pc.l_2(container, followedBy[i] as pc.q_2, position))
                }
            }
        }

        @JvmStatic
        fun parseAnimationOptions(json: JSONObject?): L_2 {
            val animations: L_2
            if (json != null) {
                val enter = X8.l_2(json.optJSONObject("enter"))
                val exit = X8.l_2(json.optJSONObject("exit"))
                animations = L_2(enter, exit)
                if (json.has("sharedElementTransitions")) {
                    animations.c = TransitionsParser.parseSharedElementTransitions(json)
                }
                if (json.has("elementTransitions")) {
                    val elementTransitions = J2.c_2(1)
                    val array = json.optJSONArray("elementTransitions")
                    if (array != null && array.length() != 0) {
                        val length = array.length()
                        for (i in 0 until length) {
                            elementTransitions.a.add(X8.q_2(array.getJSONObject(i)))
                        }
                    }
                    animations.d = elementTransitions
                }
            } else {
                animations = L_2()
            }
            return animations
        }

        @JvmStatic
        fun hashUri(key: c3.a_2): String {
            val bytes = key.b().toByteArray(Charset.forName("UTF-8"))
            val hash: String
            try {
                val digest = MessageDigest.getInstance("SHA-1")
                digest.update(bytes, 0, bytes.size)
                hash = Base64.encodeToString(digest.digest(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            }
            return hash
        }

        @JvmStatic
        fun setTint(drawable: Drawable?, color: Int) {
            E.a_2.g(drawable, color)
        }

        @JvmStatic
        fun pxToDp(value: Float): Float {
            if (value.isNaN()) {
                return Float.NaN
            }
            return value / nd.a_2.t().density
        }

        @JvmStatic
        fun dpToPx(value: Float): Float {
            if (value.isNaN()) {
                return Float.NaN
            }
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, nd.a_2.t())
        }

        @JvmStatic
        fun spToPx(value: Float, maxFontScale: Float): Float {
            if (value.isNaN()) {
                return Float.NaN
            }
            val metrics = nd.a_2.t()
            val scaled = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, metrics)
            if (maxFontScale >= 1.0f) {
                return Math.min(scaled, value * metrics.density * maxFontScale)
            }
            return scaled
        }

        @JvmStatic
        fun dispatch(target: lc.t_2) {
            @Suppress("UNUSED_VARIABLE")
            val mode = Z_2.NONE
            target.d()
        }
    }
}
