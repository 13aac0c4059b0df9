/*
 * Serializable description of the device, its optional location and carrier, its OS, language and
 * screen size, written under a fixed serial name. The secondary constructor fixes osName and
 * sdkVersion, so callers supply only the other ten fields.
 */
package events

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ru.tinkoff.events.kit.DeviceInfo")
internal class DeviceInfo(
    val locationLng: Double?,
    val locationLat: Double?,
    val deviceBrand: String,
    val deviceModel: String,
    val deviceCarrier: String?,
    val deviceManufacturer: String,
    val osVersion: String,
    val osName: String,
    val language: String,
    val screenWidth: Int,
    val screenHeight: Int,
    val sdkVersion: String
) {

    /**
     * Delegates to the primary constructor, inserting "android" as osName between osVersion and
     * language and the fixed sdkVersion string as the last argument.
     */
    constructor(
        locationLng: Double?,
        locationLat: Double?,
        deviceBrand: String,
        deviceModel: String,
        deviceCarrier: String?,
        deviceManufacturer: String,
        osVersion: String,
        language: String,
        screenWidth: Int,
        screenHeight: Int
    ) : this(
        locationLng,
        locationLat,
        deviceBrand,
        deviceModel,
        deviceCarrier,
        deviceManufacturer,
        osVersion,
        "android",
        language,
        screenWidth,
        screenHeight,
        "3.0.2"
    )
}
