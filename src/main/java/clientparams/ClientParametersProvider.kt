/*
 * Builds a fresh client description each time it is invoked, from the router's application and
 * user at that moment.
 */
package clientparams

import com.pelsalia.EventRouter
import com.pelsalia.ZeusCoreModule
import events.ClientParameters

/**
 * The client that Statist requests describe: this device and app, and the user the router knows
 * (kind 3 of the analytics client's merged lambdas).
 */
class ClientParametersProvider(val kind: Int, private val router: EventRouter) : () -> ClientParameters {
    override fun invoke(): ClientParameters {
        // Throws IllegalArgumentException until router.application has been set, so this must not
        // run before that.
        val application = requireNotNull(router.application)
        // appName is filled from the router's userId, not from the application label; only the
        // bundle comes from the package.
        return ClientParameters(
            deviceId = ZeusCoreModule.getDeviceId(application) ?: "",
            appName = router.userId,
            clientVersion = "4.10.3",
            client = "android",
            clientBundle = application.packageName,
        )
    }
}
