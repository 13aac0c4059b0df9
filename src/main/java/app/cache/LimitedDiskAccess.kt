package app.cache

import app.dispatch.DispatchFunction
import app.storage.Storage
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Provides access to the cache while holding a permit of [semaphore].
 */
class LimitedDiskAccess(
    @JvmField val delegate: DiskCache,
    @JvmField val storage: Storage,
    @JvmField val semaphore: Semaphore,
) {
    /**
     * Callers suspend until a permit frees up, so concurrent disk work never exceeds the
     * semaphore's permits; cancelling interrupts the blocking block.
     */
    suspend fun withPermit(): DiskAccessResult =
        semaphore.withPermit {
            runInterruptible(block = DispatchFunction(9, this)) as DiskAccessResult
        }
}
