/*
 * Resolves a color from the paths map against the context in ContextHolder. The lookup runs once
 * for the superclass constructor and again on every read, so each value reflects the current
 * context.
 */
package ui.theme

import app.context.ContextHolder
import com.facebook.react.bridge.ColorPropConverter
import com.facebook.react.bridge.WritableMap

class PlatformColorItem(@JvmField val paths: WritableMap) : CornerRadius(
    ColorPropConverter.getColor(paths, ContextHolder.instance), 0
) {
    /**
     * Unlike getValueOr, this lets any error from the lookup reach the caller.
     */
    override fun getValue(): Any {
        val color = ColorPropConverter.getColor(paths, ContextHolder.instance)
        return color
    }

    // Falls back to [other] when the color can't be resolved.
    override fun getValueOr(other: Any?): Any? {
        val fallback = other as Int?
        return try {
            val colorInt = ColorPropConverter.getColor(paths, ContextHolder.instance)
            colorInt
        } catch (e: Exception) {
            fallback
        }
    }

}
