/*
 * Attaches the analytics service to the process lifecycle when invoked with kind 22. It first asks
 * the startup library whether the process lifecycle initializer has run, and if not, passes a
 * TransportInitError to the service's error callback. It then registers the service as an observer
 * of the process-wide lifecycle, and any other kind throws.
 */
package app.deferred

import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import app.transport.TransportInitError
import ru.tinkoff.events.kit.transport.StatistServiceImpl

/**
 * Registers the analytics transport on the process lifecycle (kind 22 of the merged SwitchLambda).
 */
internal class ProcessLifecycleLambda(
    val caseIndex: Int,
    val capturedValue: Any?,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (caseIndex) {
            22 -> {
                val service = capturedValue as StatistServiceImpl
                val holder = service.lifecycleOwnerProvider
                val initializer = AppInitializer.getInstance(holder.application)
                // A missing initializer is reported through the callback, but registration below
                // still proceeds.
                if (!initializer.isEagerlyInitialized(ProcessLifecycleInitializer::class.java)) {
                    val error = TransportInitError(
                        "\n        ProcessLifecycleInitializer is not initialized. Due to this ProcessLifecycleOwner\n        will not working, and analytics transport will not send events.\n        Check you are not removed 'androidx.startup.InitializationProvider' from AndroidManifest.xml.\n    "
                    )
                    holder.onError.invoke(error)
                }
                val registry = ProcessLifecycleOwner.get().lifecycle
                // Removing first keeps the service from being listed twice. The fresh add then
                // makes the registry deliver the events up to the current state again.
                registry.removeObserver(service)
                registry.addObserver(service)
                Unit
            }
            else -> throw IllegalArgumentException("kind $caseIndex")
        }
    }
}
