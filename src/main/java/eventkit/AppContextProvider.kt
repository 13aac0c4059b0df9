/*
 * Captures fixed device facts from Build once, in the constructor, and keeps the application in
 * owner. operatorName and language start null and hold whatever is assigned to them later. Only
 * enabled, operatorName and language can change after construction.
 */
package eventkit

import android.app.Application
import android.os.Build

/**
 * The device that Statist requests describe (the device-info role of the merged
 * PlayerAudioSupport): listener is the manufacturer, handler the model, deviceCallback the OS
 * version, receiver the brand; [enabled] allows the location. The carrier and language are looked
 * up once and kept.
 */
class AppContextProvider {
    @JvmField
    val owner: Any?

    @JvmField
    var enabled: Boolean = false

    @JvmField
    val listener: Any?

    @JvmField
    val handler: Any?

    @JvmField
    val deviceCallback: Any?

    @JvmField
    val receiver: Any?

    var operatorName: String? = null
    var language: String? = null

    constructor(context: Application, enabled: Boolean) {
        owner = context
        this.enabled = enabled
        // Build values do not change while the process runs, so one read here is enough.
        listener = Build.MANUFACTURER
        handler = Build.MODEL
        deviceCallback = Build.VERSION.RELEASE
        receiver = Build.BRAND
    }
}
