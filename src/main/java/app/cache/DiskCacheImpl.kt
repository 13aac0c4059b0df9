/*
 * Wraps an optional cache file system behind a closed flag. The constructor only checks that the
 * directory exists as a directory and does not keep it. getDiskCache and close share the instance
 * lock, so once close has run, getDiskCache throws instead of handing out the file system.
 */
package app.cache

import app.io.CacheFileSystem
import app.options.CacheOptions
import app.util.Closeables
import java.io.File

/**
 * A [DiskCache] over an optional [diskCache]; the given directory must exist as a directory.
 */
class DiskCacheImpl(
    @JvmField val diskCache: CacheFileSystem?,
    directory: File,
    @JvmField val options: CacheOptions,
) : DiskCache() {
    @JvmField
    var closed = false

    init {
        require(directory.isDirectory) { "cacheDirectory must be a directory." }
    }

    @Synchronized
    override fun getDiskCache(): CacheFileSystem {
        if (closed) {
            throw IllegalStateException("closed")
        }
        // Even while open, this throws a NullPointerException if no file system was given.
        return diskCache!!
    }

    override fun getOptions(): CacheOptions {
        return options
    }

    @Synchronized
    override fun close() {
        closed = true

        diskCache?.let(Closeables::closeQuietly)
    }
}
