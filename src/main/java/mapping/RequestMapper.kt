/*
 * Builds the two parts of a Statist request from stored data. buildContext merges the item's
 * common parameters, the device info and the codegen version into one ClientParametersRequest.
 * buildMeta takes the item's id, time and sequence and reads the clock when it is called, so the
 * send time is when the request is built.
 */
package mapping

import app.analytics.CommonParameters
import events.DeviceInfo
import events.Event
import events.EventParameters
import events.ClientParametersRequest

/** What a Statist request says of the client and of the item it carries. */
internal object RequestMapper {
    /**
     * The arguments are positional; swapping two of the same type, such as longitude and latitude,
     * still compiles.
     */
    fun buildContext(parameters: CommonParameters, device: DeviceInfo, codegenVersion: String?) = ClientParametersRequest(
        parameters.ssoId, parameters.sessionStartTime, parameters.sessionId, parameters.client, parameters.clientVersion,
        parameters.deviceId, device.locationLng, device.locationLat, device.deviceBrand, device.deviceModel,
        device.deviceCarrier, device.deviceManufacturer, device.osVersion, device.osName, device.language,
        device.screenWidth, device.screenHeight, device.sdkVersion, codegenVersion, parameters.clientBundle,
    )

    /** The item's id, when it happened, when it is sent and its place in the session. */
    fun buildMeta(sendable: Event) =
        EventParameters(sendable.uuid, sendable.timestamp, System.currentTimeMillis(), sendable.commonParameters.sequence)
}
