// Stand-in for androidx lifecycle-process's ProcessLifecycleOwner (an AAR, not served): the
// process is started while any activity is, and its observers get ON_START and ON_STOP.
package androidx.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ProcessLifecycleOwner private constructor() : LifecycleOwner {
  private var startedActivities = 0
  private var registry = Registry()
  override val lifecycle: Lifecycle get() = registry

  private class Registry : Lifecycle() {
    private val observers = LinkedHashMap<LifecycleObserver, LifecycleEventObserver>()
    var state = State.INITIALIZED

    override val currentState: State get() = state

    override fun addObserver(observer: LifecycleObserver) {
      val wrapped = Lifecycling.lifecycleEventObserver(observer)
      observers[observer] = wrapped
      // A new observer is brought up to the current state.
      for (event in listOf(Event.ON_CREATE, Event.ON_START, Event.ON_RESUME)) {
        if (event.targetState > state) break
        wrapped.onStateChanged(instance, event)
      }
    }

    override fun removeObserver(observer: LifecycleObserver) {
      observers.remove(observer)
    }

    fun handle(event: Event) {
      state = event.targetState
      observers.values.toList().forEach { it.onStateChanged(instance, event) }
    }
  }

  internal fun attach(application: Application) {
    // Each application is a new process: no activity is started and nothing observes it yet.
    startedActivities = 0
    registry = Registry()
    registry.handle(Lifecycle.Event.ON_CREATE)
    application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
      override fun onActivityStarted(activity: Activity) {
        // Only ON_START and ON_STOP follow the activities here; androidx also dispatches ON_RESUME
        // and ON_PAUSE.
        if (startedActivities++ == 0) registry.handle(Lifecycle.Event.ON_START)
      }

      override fun onActivityStopped(activity: Activity) {
        // ON_STOP is sent at once when the last activity stops, whereas androidx dispatches it
        // after a short delay.
        if (--startedActivities == 0) registry.handle(Lifecycle.Event.ON_STOP)
      }

      override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

      override fun onActivityResumed(activity: Activity) {}

      override fun onActivityPaused(activity: Activity) {}

      override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

      override fun onActivityDestroyed(activity: Activity) {}
    })
  }

  companion object {
    private val instance = ProcessLifecycleOwner()

    @JvmStatic
    fun get(): LifecycleOwner = instance

    internal fun init(application: Application) = instance.attach(application)
  }
}
