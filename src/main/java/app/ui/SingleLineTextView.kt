/*
 * Provides a TextView limited to one line, with two construction paths recorded in mode. The
 * programmatic constructor sets one line, end ellipsis and an sp size itself. The XML constructor
 * leaves these to styles. In that case setTextAppearance also reads a line height from the
 * appearance style, through a resolver that follows theme attribute references, but only when a
 * boolean theme attribute allows it.
 */
package app.ui

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView
import styles.StyleableAttrs
import theming.ThemeUtils

/**
 * 单行文本
 */
internal class SingleLineTextView : AppCompatTextView {

    /**
     * <pre>
     * 0: 通过接口设置时
     * 1: 通过样式和属性设置时
     * </pre>
     */
    private val mode: Int

    companion object {

        /**
         * Same as [TypedArray.getDimensionPixelSize] except it handles
         * the case where the attribute is an attribute reference.
         *
         * @return -1 if not found.
         */
        @JvmStatic
        fun resolveDimensionPixelSize(
            context: Context,
            typedArray: TypedArray,
            vararg attrResIds: @AttrRes Int
        ): Int {
            // −1 marks "not found". Once an id yields a value of 0 or more, the remaining ids are
            // skipped. For ids 1 and 2, id 2 is read only if id 1 gave −1.
            var result = -1

            attrResIds.forEach { attrResId ->
                if (result < 0) {
                    val tv = TypedValue()

                    // Each id is used as an index into typedArray.
                    if (
                        typedArray.getValue(attrResId, tv)
                        && tv.type == TypedValue.TYPE_ATTRIBUTE
                    ) {
                        // For a reference, tv.data holds the referenced attribute, which is
                        // resolved against the context's theme as a one-entry array read at index
                        // 0.
                        val referenced = context.theme.obtainStyledAttributes(intArrayOf(tv.data))
                        result = referenced.getDimensionPixelSize(0, -1)
                        // Returns the array to the pool, so it is read before this line.
                        referenced.recycle()
                    } else {
                        result = typedArray.getDimensionPixelSize(attrResId, -1)
                    }
                }
            }

            return result
        }
    }

    /**
     * 通过样式和属性设置时使用
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mode = 1
    }

    /**
     * 通过接口设置时使用
     */
    constructor(context: Context, textSizeSp: Float) : super(context, null) {
        mode = 0

        // 设置单行
        setMaxLines(1)

        // 设置截断位置：尾部
        ellipsize = TextUtils.TruncateAt.END

        // 设置文字大小
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
    }

    override fun setTextAppearance(context: Context, resId: Int) {
        // Mode 0 (programmatic) applies the appearance without reading a line height.
        when (mode) {
            1 -> {
                super.setTextAppearance(context, resId)

                // Boolean theme attribute that enables reading the line height from the text appearance
                if (ThemeUtils.getBooleanAttrValue(context, 2130969867, true)) {
                    // The appearance is read with the passed context's theme, but references are
                    // resolved with the view's own context.
                    val typedArray = context.theme.obtainStyledAttributes(resId, StyleableAttrs.textAppearance)
                    val lineHeightPx = resolveDimensionPixelSize(getContext(), typedArray, 1, 2)
                    typedArray.recycle()

                    // −1 leaves the current line height unchanged; 0 is still applied.
                    if (lineHeightPx >= 0) {
                        lineHeight = lineHeightPx
                    }
                }
            }
            else -> {
                super.setTextAppearance(context, resId)
            }
        }
    }

}
