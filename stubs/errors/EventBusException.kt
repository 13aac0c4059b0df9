// Stand-in for the app's inlined copy of greenrobot EventBus's exception (the shrinker added the
// int to its constructors).
package errors

class EventBusException : RuntimeException {
  constructor(kind: Int, message: String, cause: Throwable) : super(message, cause)

  constructor(message: String, kind: Int) : super(message)
}
