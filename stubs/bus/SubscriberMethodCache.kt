// Stand-in for the app's inlined copy of greenrobot EventBus: the subscriber methods found per
// class, and a pool of four reusable search states.
package bus

import finder.FindState
import java.util.concurrent.ConcurrentHashMap

object SubscriberMethodCache {
  @JvmField
  val methodCache = ConcurrentHashMap<Class<*>, List<SubscriberMethod>>()

  @JvmField
  val findStatePool = arrayOfNulls<FindState>(4)
}
