/*
 * Runs one of two Mindbox SDK calls, chosen by id. Id 22 takes a Context as owner and a push token
 * as argument, initializes Mindbox and launches the token update on the SDK's coroutine scope. Id
 * 23 takes the operation name as owner and the Mindbox object as argument, and returns whether the
 * name is valid. Any other id throws IllegalArgumentException.
 */
package app.dispatch

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import cloud.mindbox.mobile_sdk.MindboxLogger
import cloud.mindbox.mobile_sdk.MindboxPreferences
import cloud.mindbox.mobile_sdk.Mindbox
import cloud.mindbox.mobile_sdk.UpdatePushTokenTask

/**
 * The Mindbox calls of the merged SwitchLambda: id 22 hands a push token to Mindbox, id 23 checks
 * an operation name. Each id expects fixed runtime types for owner and argument.
 */
class MindboxLambda(
    @JvmField val owner: Any?,
    @JvmField val id: Int,
    @JvmField val argument: Any?,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (id) {
            22 -> {
                val context = owner as Context
                // Components are initialized before the token is checked, so this happens even
                // when the token is blank.
                Mindbox.initialize(context, null)
                val token = argument as String
                // The token is logged as it is, before any check, so even a blank token appears in
                // the warning.
                MindboxLogger.w(Mindbox, "Used deprecated updatePushToken. token: $token", null)
                // A token that is empty or only whitespace is ignored without an update.
                if (token.trim().isNotEmpty()) {
                    // The update is skipped until the first initialization has finished.
                    if (!MindboxPreferences.isFirstInitialize) {
                        // launch returns at once. The update runs later on the SDK's scope, and
                        // this call returns Unit without waiting for it.
                        Mindbox.coroutineScope.launch(
                            block = UpdatePushTokenTask(context, token, null) as suspend CoroutineScope.() -> Unit
                        )
                    } else {
                        MindboxLogger.i(Mindbox, "updatePushToken. MindboxPreferences.isFirstInitialize == true. Skipping update.")
                    }
                }
                Unit
            }
            23 -> {
                // Accepts letters, digits, '-' and '.' only: "order.create-1" passes, while
                // "order_create", "my op" and "" fail.
                if (Regex("^[A-Za-z0-9-\\.]{1,249}$").matches(owner as String)) {
                    true
                } else {
                    // A bad name is reported as a warning against the Mindbox object passed as
                    // argument, and false is returned instead of throwing.
                    MindboxLogger.w(
                        argument as Mindbox,
                        "Operation name is incorrect. It should contain only latin letters, number, '-' or '.' and length from 1 to 250."
                    )
                    false
                }
            }
            else -> throw IllegalArgumentException("id $id")
        }
    }
}
