/*
 * Wraps a storage delete as a Callable, so the delete runs wherever the Callable is run. That must
 * be off the main thread, because the storage asserts it.
 */
package app.image

import events.DescribedEvent
import events.PropertyEvent
import ru.tinkoff.events.kit.transport.StatistServiceImpl
import java.util.concurrent.Callable

/** Removes the events and properties that the server took from the transport's storage. */
internal class BatchProcessor(
    private val service: StatistServiceImpl,
    private val events: List<DescribedEvent>,
    private val properties: List<PropertyEvent>,
    kind: Int,
) : Callable<Any?> {
    override fun call(): Any? = service.storage.delete(events, properties)
}
