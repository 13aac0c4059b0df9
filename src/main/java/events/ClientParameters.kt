package events

/**
 * Определяет метаданные клиентского приложения для событий
 *
 * @property deviceId - ID устройства
 * @property appName - имя приложения
 * @property clientVersion - версия клиента
 * @property client - тип клиента
 * @property clientBundle - бандл идентификатор
 * */
class ClientParameters(
    val deviceId: String,
    val appName: String?,
    val clientVersion: String,
    val client: String,
    val clientBundle: String
)
