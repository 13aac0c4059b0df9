package app.transport

/** The analytics transport could not start as it should. */
class TransportInitError(message: String) : IllegalStateException(message)
