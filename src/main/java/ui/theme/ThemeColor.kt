/*
 * Chooses between a light and a dark color item on each access of active, by reading the current
 * night-mode setting from the context in ContextHolder. color, resolve and hasValue all forward to
 * whichever item is chosen at that moment.
 */
package ui.theme

import android.content.Context
import android.content.res.Configuration
import app.context.ContextHolder

open class ThemeColor(@JvmField val lightColor: CornerRadius, @JvmField val darkColor: CornerRadius) {

    val isDynamic: Boolean
        get() = active !is FixedColorItem

    val color: Int
        get() {
            return (active.getValue() as Number).toInt()
        }

    fun resolve(default: Int?): Int? {
        return active.getValueOr(default) as Int?
    }

    open val hasValue: Boolean get() = active.hasValue

    val active: CornerRadius
        get() {
            val context: Context = ContextHolder.instance
            // The mask keeps only the night bits. Any result other than UI_MODE_NIGHT_YES,
            // including an undefined mode, selects lightColor.
            val nightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            return if (nightMode == Configuration.UI_MODE_NIGHT_YES) darkColor else lightColor
        }
}
