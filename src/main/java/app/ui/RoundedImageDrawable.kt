/*
 * Wraps another drawable so it paints centred inside a fixed-size frame, with optional
 * rounded-corner clipping, a background fill and a tint. The setBounds overrides force the right
 * and bottom edges to the fixed width and height and rebuild the clip path. The framework then
 * calls onBoundsChange, which centres two rects in the bounds: frameBounds for the background and
 * contentBounds, sized to the wrapped drawable's intrinsic size, for the image. draw clips, fills
 * the frame, turns the wrapped drawable into a bitmap and paints it into contentBounds.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import ui.theme.CornerRadius

internal class RoundedImageDrawable(
    private val drawable: Drawable,
    private val cornerRadius: CornerRadius,
    private val width: Int,
    private val height: Int,
    tintColor: Int?,
    private val backgroundColor: Int?,
) : Drawable() {
    /**
     * Captured once at construction, so later changes to the wrapped drawable's intrinsic size do
     * not move contentBounds.
     */
    private val intrinsicWidth = drawable.intrinsicWidth

    private val intrinsicHeight = drawable.intrinsicHeight

    /**
     * Area filled with the background, width by height centred in the bounds; reassigned on every
     * bounds change.
     */
    private var frameBounds = Rect()

    private var contentBounds = Rect()

    private val clipPath = Path()

    private val bitmapPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        // SRC_IN keeps the bitmap's alpha and replaces its colour with the tint; a null tint sets
        // no filter.
        colorFilter = tintColor?.let { PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN) }
    }

    private val backgroundPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        backgroundColor?.let { color = it }
    }

    // The right and bottom edges are always replaced by the fixed width and height.
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        val w = width
        val h = height
        // With a zero origin, setBounds(0, 0, 500, 500) on a 120 by 80 drawable yields the bounds
        // (0, 0, 120, 80).
        updateClipPath(RectF(left.toFloat(), top.toFloat(), w.toFloat(), h.toFloat()))
        super.setBounds(left, top, w, h)
    }

    // The right and bottom edges are always replaced by the fixed width and height.
    override fun setBounds(r: Rect) {
        // Writes into the caller's Rect, so the caller sees the adjusted edges.
        r.right = width
        r.bottom = height
        updateClipPath(RectF(r))
        super.setBounds(r)
    }

    fun updateClipPath(rect: RectF) {
        val cornerRadius = this.cornerRadius

        // The path is rebuilt only when a radius exists, and draw clips under the same condition.
        if (cornerRadius.hasValue) {
            clipPath.reset()

            val radiusPx = cornerRadius.getValueOr(0).toFloat()

            clipPath.addRoundRect(rect, radiusPx, radiusPx, Path.Direction.CW)
        }
    }

    override fun draw(canvas: Canvas) {
        val originalDrawable = drawable
        val originalWidth = originalDrawable.intrinsicWidth
        val originalHeight = originalDrawable.intrinsicHeight

        // The clip is undone at the end, so the host's later drawing is not clipped.
        val saveCount = canvas.save()
        if (cornerRadius.hasValue) {
            canvas.clipPath(clipPath)
        }

        if (backgroundColor != null) {
            canvas.drawRect(frameBounds, backgroundPaint)
        }

        val bitmap = when {
            originalDrawable is BitmapDrawable -> {
                // Throws IllegalArgumentException when the BitmapDrawable holds no bitmap.
                val existingBitmap = requireNotNull(originalDrawable.bitmap) { "bitmap is null" }

                // Reuses the bitmap when it already matches the intrinsic size; otherwise a scaled
                // copy is made on every draw.
                if (originalWidth == existingBitmap.width && originalHeight == existingBitmap.height) {
                    existingBitmap
                } else {
                    Bitmap.createScaledBitmap(existingBitmap, originalWidth, originalHeight, true)
                }
            }
            else -> {
                val left = originalDrawable.bounds.left
                val top = originalDrawable.bounds.top
                val right = originalDrawable.bounds.right
                val bottom = originalDrawable.bounds.bottom

                // Any other drawable is rasterised on each draw at its intrinsic size, which must
                // be positive for createBitmap.
                val existingBitmap = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888)

                // Temporarily places the drawable at the origin so it fills the bitmap, then
                // restores its bounds for other users.
                originalDrawable.setBounds(0, 0, originalWidth, originalHeight)
                originalDrawable.draw(Canvas(existingBitmap))
                originalDrawable.setBounds(left, top, right, bottom)

                existingBitmap
            }
        }

        // A null source rect takes the whole bitmap, and contentBounds has the same size, so it is
        // drawn unscaled.
        canvas.drawBitmap(bitmap, null, contentBounds, bitmapPaint)
        canvas.restoreToCount(saveCount)
    }

    @Deprecated(
        message = "Deprecated in Java",
        level = DeprecationLevel.HIDDEN,
    )
    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    override fun onBoundsChange(bounds: Rect) {
        val w = width
        val h = height
        // Uses only the bounds' width and height, measured from (0, 0). Integer halving can add a
        // pixel: for a 49-wide image in 120, left = 71 / 2 = 35 and right = 120 − 35 = 85, a width
        // of 50.
        frameBounds = Rect(
            (bounds.width() - w) / 2,
            (bounds.height() - h) / 2,
            bounds.width() - (bounds.width() - w) / 2,
            bounds.height() - (bounds.height() - h) / 2,
        )

        val w2 = intrinsicWidth
        val h2 = intrinsicHeight
        // A 48 by 48 image in 120 by 80 bounds gives (36, 16, 84, 64), centred.
        contentBounds = Rect(
            (bounds.width() - w2) / 2,
            (bounds.height() - h2) / 2,
            bounds.width() - (bounds.width() - w2) / 2,
            bounds.height() - (bounds.height() - h2) / 2,
        )

        super.onBoundsChange(bounds)
    }

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }
}
