/*
 * Holds one StatistServiceImpl instance as a val that cannot be reassigned after construction.
 */
package statistics

import ru.tinkoff.events.kit.transport.StatistServiceImpl

/**
 * Internal visibility keeps this holder usable only inside its own module.
 */
internal class StatistTransportHolder(
    val transport: StatistServiceImpl
)
