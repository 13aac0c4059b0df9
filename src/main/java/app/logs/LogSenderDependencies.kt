/*
 * Holds the config repository, the request-ID store and the log request and response data
 * managers, which the log-sending lambdas share.
 */
package app.logs

import config.MobileConfigRepository
import managers.LogRequestDataManager
import managers.LogResponseDataManager
import monitoring.RequestIdStore

class LogSenderDependencies(
    val mobileConfigRepository: MobileConfigRepository,
    val monitoringRepository: RequestIdStore,
    val logResponseDataManager: LogResponseDataManager,
    val logRequestDataManager: LogRequestDataManager,
)
