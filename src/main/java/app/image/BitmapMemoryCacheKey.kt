/*
 * Identifies a decoded bitmap in a memory cache by its source string together with its resize,
 * rotation, decode and postprocessor settings. All six values are fixed at construction. The init
 * block folds them into one hash that hashCode returns, and equals compares the same six values,
 * so keys built from equal parts find the same entry. containsUri matches a URI against a key by
 * the text of its source.
 */
package app.image

import android.net.Uri
import android.os.SystemClock
import app.bridge.CacheKey
import com.facebook.common.time.RealtimeSinceBootClock
import imageoptions.ImageDecodeOptions
import imageoptions.ResizeOptions
import imageoptions.RotationOptions

class BitmapMemoryCacheKey(
    @JvmField val sourceString: String,
    @JvmField val resizeOptions: ResizeOptions?,
    @JvmField val rotationOptions: RotationOptions,
    @JvmField val imageDecodeOptions: ImageDecodeOptions,
    @JvmField val postprocessorCacheKey: CacheKey?,
    @JvmField val postprocessorName: String?,
) : CacheKey {
    /**
     * Fixed at construction. Every key field is a val, so this hash stays in line with equals as
     * long as the option objects' own hash codes do not change.
     */
    @JvmField
    val cachedHashCode: Int

    @JvmField
    var cachedValue: Any? = null

    init {
        // Each null part adds 0, and Int overflow wraps around. For example, a source hash of 1
        // with every other part 0 gives 31^5 = 28629151.
        cachedHashCode =
            ((
                ((sourceString.hashCode() * 31 + (resizeOptions?.hashCode() ?: 0)) * 31 + rotationOptions.hashCode()) * 31 +
                    imageDecodeOptions.hashCode()
            ) * 31 +
                (postprocessorCacheKey?.hashCode() ?: 0)) * 31 +
                (postprocessorName?.hashCode() ?: 0)
        // The clock is read here, but the value is not kept.
        RealtimeSinceBootClock.get()
        SystemClock.elapsedRealtime()
    }

    /**
     * This is a substring test, so a key matches any URI whose text appears anywhere in its source
     * string. For example, source "a.png?w=1" matches a URI of "a.png".
     */
    override fun containsUri(uri: Uri): Boolean = sourceString.contains(uri.toString())

    override fun getSourceString(): String = sourceString

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact runtime classes, so an instance of a subclass never equals a
        // BitmapMemoryCacheKey, even with equal fields.
        if (other == null || other.javaClass != BitmapMemoryCacheKey::class.java) return false
        other as BitmapMemoryCacheKey
        return sourceString == other.sourceString &&
            resizeOptions == other.resizeOptions &&
            rotationOptions == other.rotationOptions &&
            imageDecodeOptions == other.imageDecodeOptions &&
            postprocessorCacheKey == other.postprocessorCacheKey &&
            postprocessorName == other.postprocessorName
    }

    /**
     * Returns the hash computed once in init rather than recomputing it from the six fields.
     */
    override fun hashCode(): Int = cachedHashCode

    override fun toString(): String =
        "BitmapMemoryCacheKey(" +
            "sourceString=$sourceString, " +
            "resizeOptions=$resizeOptions, " +
            "rotationOptions=$rotationOptions, " +
            "imageDecodeOptions=$imageDecodeOptions, " +
            "postprocessorCacheKey=$postprocessorCacheKey, " +
            "postprocessorName=$postprocessorName)"
}
