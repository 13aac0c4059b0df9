/*
 * call() passes service.capacity as the query limit: with a capacity of 50, at most 50 items come
 * back.
 */
package tasks

import ru.tinkoff.events.kit.transport.StatistServiceImpl
import java.util.concurrent.Callable

/** Reads the oldest stored items, as many as the transport sends at once. */
internal class ServiceTask(private val kind: Int, private val service: StatistServiceImpl) : Callable<List<Any>> {
    override fun call(): List<Any> = service.storage.queryRecentSendables(service.capacity)
}
