/*
 * Answers one remote log request. It picks a status text by comparing the requested range with the
 * oldest and newest stored logs, then trims the matching logs to a size limit. It sends the
 * status, the request ID and the logs through the request-ID store.
 */
package app.logs

import entities.LogEntry
import entities.LogRequest

/**
 * This is compared with twice the character count of the joined logs, so about 409600 characters
 * fit.
 */
private const val MAX_LOG_SIZE = 819200

internal class LogStatusSuspendLambda(
    private val dependencies: LogSenderDependencies,
    private val filteredLogs: List<LogEntry>,
    private val firstLog: LogEntry,
    private val lastLog: LogEntry,
    private val dateRange: LogRequest
) {
    suspend fun invoke() {
        with(dependencies) {
            val instanceId = monitoringRepository
            val from = dateRange.from
            val to = dateRange.to

            //region calculate status
            val status = when {
                // The order of these checks matters: a range later than the newest log reports
                // that log's date, even if the first log is also after to.
                lastLog.time.isBefore(from) -> "No data found. The latest log has date: " + lastLog.time
                firstLog.time.isAfter(to) -> "No data found. The elder log has date: " + firstLog.time
                filteredLogs.isEmpty() -> "No data found."
                filteredLogs.joinToString().length * 2 > MAX_LOG_SIZE -> "The requested log size is too large."
                else -> "Ok"
            }
            //endregion

            //region filtering
            // Требуется если пришел статус ошибки в котором логи должны быть пустыми
            val logs: List<LogEntry> = when {
                firstLog.time.isAfter(to) -> emptyList()
                lastLog.time.isBefore(from) -> emptyList()
                filteredLogs.isEmpty() -> emptyList()
                // The status was computed from the full list, so it stays "too large" even though
                // a trimmed list is still sent.
                filteredLogs.joinToString().length * 2 > MAX_LOG_SIZE -> {
                    // Drop logs one by one until the rest fits into the limit
                    var dropCount = 1
                    // Entries are dropped from the front and the whole remainder is joined again
                    // on each pass. It stops at the first count that fits, for example 1 if
                    // removing only the head already fits.
                    while (filteredLogs.drop(dropCount).joinToString().length * 2 > MAX_LOG_SIZE) {
                        dropCount++
                    }
                    filteredLogs.drop(dropCount)
                }
                else -> filteredLogs
            }
            //endregion

            instanceId.sendLogResponse(status, dateRange.requestId, logs)
        }
    }
}
