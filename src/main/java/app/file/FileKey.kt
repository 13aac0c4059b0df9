package app.file

import java.io.File

/**
 * Key that equals another [FileKey] holding an equal [file].
 */
class FileKey(@JvmField val file: File) {
    override fun equals(other: Any?): Boolean {
        return if (other == null || other !is FileKey) {
            false
        } else file == other.file
    }

    /**
     * Hashes only the file, matching equals, so equal keys land in the same hash bucket.
     */
    override fun hashCode(): Int {
        return file.hashCode()
    }
}
