/*
 * Finds log requests for this device in the mobile config that have not been answered yet, and
 * saves their IDs to device preferences. It then answers each request in its own async coroutine
 * and suspends until every answer has been sent. The oldest and newest stored logs are read once
 * and shared by all answers, while each request queries its own range.
 */
package app.logs

import cloud.mindbox.mobile_sdk.utils.LoggingExceptionHandler
import com.google.gson.reflect.TypeToken
import entities.LogRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import preferences.DevicePreferences

/**
 * loads unsent logs and asynchronously prepares and sends them
 */
internal class SendUnsentLogsSuspendLambda(
    private val dependencies: LogSenderDependencies,
) {
    suspend fun invoke(scope: CoroutineScope) {
        val instanceId = dependencies.monitoringRepository
        val firstLog = instanceId.getFirstLog()
        val lastLog = instanceId.getLastLog()
        val remoteAvailablePeriods = dependencies.mobileConfigRepository.getLogRequests()
        // Only requests addressed to this device
        val activeDateRanges = if (!remoteAvailablePeriods.isNullOrEmpty()) {
            remoteAvailablePeriods.filter { it.deviceUuid == DevicePreferences.getDeviceUuid() }
        } else {
            // A null or empty config list leaves nothing to answer.
            emptyList<LogRequest>()
        }
        val newRequests = activeDateRanges.filterNot {
            // Stored IDs are read again for each request. If reading fails, the handler yields an
            // empty set, so the request counts as new.
            LoggingExceptionHandler.runCatching(HashSet<String>()) { instanceId.readRequestIds() }
                .contains(it.requestId)
        }
        newRequests.forEach {
            // Each new ID is added to a freshly read set and serialized as a JSON HashSet<String>
            // before being saved. A failing save is handled by LoggingExceptionHandler instead of
            // being thrown.
            val requestIds = LoggingExceptionHandler.runCatching(HashSet<String>()) { instanceId.readRequestIds() }
            requestIds.add(it.requestId)
            val savedIds = instanceId.gson.toJson(
                requestIds,
                object : TypeToken<HashSet<String>>() {}.type
            )
            LoggingExceptionHandler.runCatching { DevicePreferences.saveRequestIds(savedIds) }
        }
        val responses = newRequests.map {
            // getLogs runs on the calling coroutine before async starts, so range queries run one
            // after another. Only the status check and the sending are concurrent.
            val filteredLogs = instanceId.getLogs(it.from, it.to)
            scope.async {
                LogStatusSuspendLambda(
                    dependencies = dependencies,
                    filteredLogs = filteredLogs,
                    firstLog = firstLog,
                    lastLog = lastLog,
                    dateRange = it,
                ).invoke()
            }
        }
        // Wait for all result to be sent
        responses.awaitAll()
    }
}
