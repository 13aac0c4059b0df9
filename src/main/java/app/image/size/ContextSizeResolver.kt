package app.image.size

import android.content.Context
import kotlin.math.max

/** Resolves the size of an image to the longest side of the context's [DisplayMetrics]. */
class ContextSizeResolver(
    val context: Context,
) : SizeResolver {

    override suspend fun resolve(): ImageSize {
        val displayMetrics = context.resources.displayMetrics
        val longestSide = max(displayMetrics.widthPixels, displayMetrics.heightPixels)
        // The side is squared, so rotating between portrait and landscape keeps the same size. For
        // example, 1080x2400 becomes 2400x2400.
        return MaxDimension(longestSide).let { ImageSize(it, it) }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Resolvers for the same context compare equal, which is why hashCode uses the context
        // alone.
        return other is ContextSizeResolver && context == other.context
    }

    override fun hashCode(): Int = context.hashCode()
}
