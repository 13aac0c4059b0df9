/*
 * Base for toolbar items that carry an optional value. Each constructor sets kind to 0, 1 or 2.
 * All value reads go through hasValue, which treats null values and placeholders as empty, so
 * getValue throws for them and getValueOr returns the fallback. compareVisibility orders items by
 * their ranks in VisibilityOrder.ranks. Subclasses supply the menu inflater, title, subtitle,
 * icon, style and view handling.
 */
package ui.theme

import android.view.MenuInflater
import android.view.View
import ui.menu.ItemStyle
import ui.visibility.VisibilityOrder
import util.Equality

abstract class ToolbarItem {
    /** Which constructor built this item; `2` marks a named item. */
    @JvmField
    val kind: Int
    @JvmField
    var value: Any? = null
    @JvmField
    var placeholder = false

    /**
     * This casts value, so it throws for null or non-String values. toString calls it only when
     * kind is 2, where the constructor stored a String.
     */
    open val name: String
        get() = value as String

    constructor(value: Any?) {
        kind = 0
        this.value = value
    }

    constructor(name: String, placeholder: Boolean) {
        kind = 2
        this.value = name
        this.placeholder = placeholder
    }

    constructor() {
        kind = 1
    }

    open fun compareVisibility(other: ToolbarItem): Int? {
        // Identical items compare as 0 before any rank lookup.
        if (this === other) return 0

        val thisIx = VisibilityOrder.ranks[this] as Int?
        val otherIx = VisibilityOrder.ranks[other] as Int?

        return when {
            // null means no order is known: either item is unranked, or both share a rank.
            // Otherwise ranks 3 and 5 give -2.
            thisIx == null || otherIx == null || thisIx == otherIx -> null
            else -> thisIx - otherIx
        }
    }

    open fun hasSameValue(other: ToolbarItem): Boolean {
        val otherValue = other.value
        return this.value === otherValue || Equality.equal(this.value, otherValue)
    }

    open fun getValue(): Any? {
        if (!hasValue) throw RuntimeException("Tried to get null value!")
        return value
    }

    open fun getValueOr(other: Any?): Any? = if (hasValue) value else other

    /**
     * A placeholder counts as empty even though its name is stored in value.
     */
    open val hasValue: Boolean get() = value != null && !placeholder

    abstract val inflater: MenuInflater

    abstract fun isEnabled(): Boolean

    abstract fun setChecked(checked: Boolean)

    abstract fun setIconResource(resource: Int)

    abstract fun setTitleRes(resource: Int)

    abstract fun getStyle(): ItemStyle

    abstract fun getSubtitle(): CharSequence

    abstract fun setSubtitle(title: CharSequence)

    abstract fun getTitle(): CharSequence

    abstract fun setTitle(title: CharSequence)

    abstract fun attachView(view: View)

    abstract fun reset()

    abstract fun apply()

    abstract val view: View?

    open val unwrap: ToolbarItem get() = this

    /**
     * Named items print their name; every other kind uses Any's default string.
     */
    override fun toString(): String = when (kind) {
        2 -> name
        else -> super.toString()
    }
}
