package app.image.size

import com.facebook.imagepipeline.nativecode.b_2

/**
 * Represents the size of an image.
 *
 * @param width The width of the image.
 * @param height The height of the image.
 */
data class ImageSize(
    val width: b_2,
    val height: b_2,
) {

    /**
     * This prints "Size(...)" instead of the data class default "ImageSize(...)".
     */
    override fun toString(): String {
        return "Size(width=$width, height=$height)"
    }

    companion object {
        val ORIGINAL = ImageSize(OriginalDimension, OriginalDimension)

    }
}
