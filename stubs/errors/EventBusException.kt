// Stand-in for the app's inlined copy of greenrobot EventBus's exception.
package errors

class EventBusException : RuntimeException {
  constructor(message: String, cause: Throwable) : super(message, cause)

  constructor(message: String) : super(message)
}
