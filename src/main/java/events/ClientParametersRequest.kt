/*
 * Carries the session, client, device, location and screen details that travel with each request
 * as its clientParameters element.
 */
package events

import kotlinx.serialization.Serializable

/**
 * Nullable properties such as ssoId and the coordinates accept null but have no defaults.
 */
@Serializable
data class ClientParametersRequest(
    val ssoId: String?,
    val sessionStartTime: Long,
    val sessionId: String,
    val client: String,
    val clientVersion: String,
    val deviceId: String,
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
    val sdkVersion: String,
    val codegenVersion: String?,
    val clientBundle: String
)
