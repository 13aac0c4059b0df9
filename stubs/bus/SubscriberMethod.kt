// Stand-in for the app's inlined copy of greenrobot EventBus: one subscriber method and how it
// wants its events (the served library keeps these fields package-private).
package bus

import org.greenrobot.eventbus.ThreadMode
import java.lang.reflect.Method

class SubscriberMethod(
  val method: Method,
  val eventType: Class<*>,
  val threadMode: ThreadMode,
  val priority: Int,
  val sticky: Boolean,
)
