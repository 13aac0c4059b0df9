// Stand-in for the app's inlined copy of greenrobot EventBus: the state of one search for a
// class's subscriber methods, walked from the class up through its superclasses.
package finder

import java.lang.reflect.Method

class FindState {
  @JvmField var currentClass: Any? = null
  @JvmField var skipSuperclasses = false
  @JvmField val methodByEventType: Any = HashMap<Any?, Any?>()
  @JvmField val subscriberMethods: Any = ArrayList<Any>()
  @JvmField val methodKeys: Any = HashMap<String, Class<*>>()
  @JvmField val keyBuilder: Any = StringBuilder()

  /**
   * True for a method whose name and event type no subclass already handles: the walk meets an
   * override before the method it overrides, which is then left out.
   */
  @Suppress("UNCHECKED_CAST")
  fun checkAdd(method: Method, eventType: Any): Boolean {
    // Every method goes straight to the name-and-event-type check here, whereas EventBus first
    // accepts, without that check, a method whose event type has no earlier subscriber method.
    val key = (keyBuilder as StringBuilder).apply { setLength(0); append(method.name).append('>').append((eventType as Class<*>).name) }.toString()
    val keys = methodKeys as HashMap<String, Class<*>>
    val seenIn = keys[key]
    if (seenIn != null && !seenIn.isAssignableFrom(method.declaringClass)) return false
    keys[key] = method.declaringClass
    return true
  }
}
