// Stand-in for the app's inlined copy of greenrobot EventBus (the registration internals that the
// served library keeps private): subscriptions by event type, and posting to every subscriber of
// the event's class or of a supertype, on the thread its ThreadMode asks for.
package bus

import android.os.Handler
import android.os.Looper
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class EventBus {
  private val subscriptions = HashMap<Class<*>, CopyOnWriteArrayList<Pair<Any, SubscriberMethod>>>()
  private val background = Executors.newCachedThreadPool()

  /** Adds one subscriber method; callers hold the bus's lock. Higher priority is called first. */
  fun subscribe(subscriber: Any, subscriberMethod: SubscriberMethod) {
    // The sticky flag is ignored here; greenrobot hands a new sticky subscriber the last sticky
    // event.
    val list = subscriptions.getOrPut(subscriberMethod.eventType) { CopyOnWriteArrayList() }
    val index = list.indexOfFirst { it.second.priority < subscriberMethod.priority }
    list.add(if (index < 0) list.size else index, subscriber to subscriberMethod)
  }

  /** Drops every subscription of this subscriber. */
  @Synchronized
  fun unregister(subscriber: Any) {
    subscriptions.values.forEach { list -> list.removeAll { it.first === subscriber } }
  }

  fun post(event: Any) {
    val targets = synchronized(this) {
      subscriptions.filterKeys { it.isInstance(event) }.values.flatten()
    }
    for ((subscriber, method) in targets) {
      val call = Runnable { method.method.invoke(subscriber, event) }
      val onMain = Looper.myLooper() == Looper.getMainLooper()
      when (method.threadMode) {
        // MAIN_ORDERED runs at once from the main thread here, whereas greenrobot always queues
        // it.
        ThreadMode.MAIN, ThreadMode.MAIN_ORDERED -> if (onMain) call.run() else Handler(Looper.getMainLooper()).post(call)
        ThreadMode.BACKGROUND -> if (onMain) background.execute(call) else call.run()
        ThreadMode.ASYNC -> background.execute(call)
        else -> call.run()
      }
    }
  }

  companion object {
    private val default = EventBus()

    @JvmStatic
    fun getDefault() = default
  }
}
