/*
 * Wraps one storage insert as a Callable, so the insert can run wherever a Callable is accepted.
 * kind picks the casts of both target and argument, and any other kind throws
 * IllegalArgumentException. Both branches return Unit.
 */
package eventtasks

import events.DescribedEvent
import events.PropertyEvent
import ru.tinkoff.events.kit.transport.StatistServiceImpl
import java.util.concurrent.Callable

/**
 * Stores a user property (kind 2) or an event (kind 3) in the transport's storage (kinds 2 and 3
 * of the merged MultiTaskCallable).
 */
internal class SendEventTask(
    val target: Any,
    val kind: Int,
    val argument: Any
) : Callable<Any?> {

    override fun call(): Any? = when (kind) {
        // target must be a StatistServiceImpl and argument must match the kind, or the casts throw
        // ClassCastException.
        2 -> with(target as StatistServiceImpl) {
            val statistProperty = argument as PropertyEvent

            target.storage.insertProperty(statistProperty)
            Unit
        }
        3 -> with(target as StatistServiceImpl) {
            val event = argument as DescribedEvent

            target.storage.insertEvent(event)
            Unit
        }
        else -> throw IllegalArgumentException("kind $kind")
    }
}
