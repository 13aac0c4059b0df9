/*
 * Bridges push notifications and messaging tokens between Android and React Native JavaScript. It
 * offers promise-based methods for the notification permission, the launch notification, channels,
 * settings and the messaging token, and it emits events to JS through the device event emitter. At
 * construction it finds its @Subscribe methods by reflection, caches them in the shared subscriber
 * method cache and subscribes them to the default EventBus; onCatalystInstanceDestroy unregisters
 * them. A permission request stores a callback under a request code in mCallbacks, and
 * onRequestPermissionsResult looks that callback up, invokes it and removes it.
 */
package com.pelsalia

import bus.EventBus
import bus.Subscribe
import bus.SubscriberMethod
import bus.SubscriberMethodCache
import errors.EventBusException
import finder.FindState
import host.AppContext
import app.dispatch.MindboxLambda
import com.facebook.react.module.annotations.ReactModule
import platform.EventBusAvailability
import app.tasks.TokenTaskRunnable

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.SparseArray

import androidx.annotation.NonNull

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionListener
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import android.util.Log

import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.android.AndroidComponentsImpl

@ReactModule(
  name = ZeusFirebaseModule.NAME
)
/**
 * One instance is the bus subscriber, the activity event listener and the permission listener, so
 * its teardown has to undo all three registrations.
 */
class ZeusFirebaseModule(@NonNull reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), ActivityEventListener,
  PermissionListener {
  /**
   * Pending permission callbacks keyed by the request code passed to the activity; an entry lives
   * from requestPermissions until its result arrives.
   */
  private val mCallbacks = SparseArray<Callback>()
  /**
   * Next request code, starting at 0 and raised after each request, so the first request uses 0
   * and the next uses 1.
   */
  private var mRequestCode = 0
  /**
   * requestPermissions resolves JS with one of these three strings, while checkPermissions
   * resolves a Boolean.
   */
  private val GRANTED = "granted"
  private val DENIED = "denied"
  private val NEVER_ASK_AGAIN = "never_ask_again"

  // Registers this module's @Subscribe methods with the event bus
  init {
    val bus = EventBus.getDefault()
    if (EventBusAvailability.isAndroidSdkAvailable()) {
      try {
        // Fails when the EventBus Android library is missing from the build
        AndroidComponentsImpl.c
      } catch (e: ClassNotFoundException) {
        throw RuntimeException(
          "It looks like you are using EventBus on Android, make sure to add the \"eventbus\" Android library to your dependencies."
        )
      }
    }
    // The lookup is keyed by the runtime class, so a subclass gets its own cache entry and its
    // inherited handlers are included.
    val subscriberClass: Class<*> = javaClass
    val methodCache = SubscriberMethodCache.methodCache as ConcurrentHashMap<Any?, Any?>
    // A list cached by an earlier instance of the same class skips the reflective scan.
    var subscriberMethods = methodCache[subscriberClass] as List<SubscriberMethod>?
    if (subscriberMethods == null) {
      // The pool is read at indexes 0 to 3. Taking a state nulls its slot under the pool lock, so
      // no two scans share one FindState.
      val findStatePool = SubscriberMethodCache.findStatePool
      var pooledState: FindState? = null
      // Reuse a pooled search state when one is free
      synchronized(findStatePool) {
        for (index in 0 until 4) {
          val candidate = findStatePool[index]
          if (candidate != null) {
            findStatePool[index] = null
            pooledState = candidate
            break
          }
        }
      }
      // When every slot is empty, a new FindState is built; it is still offered to the pool
      // afterwards.
      val findState = pooledState ?: FindState()
      findState.currentClass = subscriberClass
      findState.skipSuperclasses = false
      // Walks from the subscriber class up through its superclasses until currentClass becomes
      // null.
      while (true) {
        val currentClass = findState.currentClass as Class<*>? ?: break
        // declaredMethods covers only this class. If it throws, the public methods, including
        // inherited ones, are used instead, and the superclass walk is turned off because those
        // methods already cover it.
        val declaredMethods: Array<Method> = try {
          currentClass.declaredMethods
        } catch (e: Throwable) {
          val publicMethods = try {
            (findState.currentClass as Class<*>).methods
          } catch (error: LinkageError) {
            val message = "Could not inspect methods of " + (findState.currentClass as Class<*>).name +
              ". Please make this class visible to EventBus annotation processor to avoid reflection."
            throw EventBusException(message, error)
          }
          findState.skipSuperclasses = true
          publicMethods
        }
        for (method in declaredMethods) {
          val modifiers = method.modifiers
          // Public, and neither static, bridge, abstract nor synthetic
          if ((modifiers and Modifier.PUBLIC) != 0 && (modifiers and 0x1448) == 0) {
            val parameterTypes = method.parameterTypes
            // Only one-parameter methods qualify, and the parameter type becomes the event type.
            if (parameterTypes.size == 1) {
              val annotation = method.getAnnotation(Subscribe::class.java)
              if (annotation != null) {
                val eventType = parameterTypes[0]
                // An event type's first handler is stored as a Method. A second handler for the
                // same type sends the first through checkAdd and replaces the entry with the
                // FindState itself as a marker; after that, checkAdd alone decides. For example, a
                // second TokenEvent handler would trigger this path.
                val methodByEventType = findState.methodByEventType as HashMap<Any?, Any?>
                val previous = methodByEventType.put(eventType, method)
                val added: Boolean
                if (previous == null) {
                  added = true
                } else {
                  if (previous is Method) {
                    if (!findState.checkAdd(previous, eventType)) {
                      throw IllegalStateException()
                    }
                    methodByEventType[eventType] = findState
                  }
                  added = findState.checkAdd(method, eventType)
                }
                if (added) {
                  val threadMode: ThreadMode = annotation.threadMode
                  (findState.subscriberMethods as ArrayList<SubscriberMethod>).add(
                    SubscriberMethod(method, eventType, threadMode, annotation.priority, annotation.sticky)
                  )
                }
              }
            }
          }
        }
        // After the fallback to public methods, the inherited handlers are already covered, so the
        // walk ends here.
        if (findState.skipSuperclasses) {
          findState.currentClass = null
          continue
        }
        // A superclass whose name starts with java., javax., android. or androidx. ends the walk.
        // ReactContextBaseJavaModule and its non-platform ancestors are therefore scanned, while
        // java.lang.Object is not.
        val superclass = (findState.currentClass as Class<*>).superclass
        findState.currentClass = superclass
        val className = superclass.name
        if (!className.startsWith("java.") && !className.startsWith("javax.") &&
          !className.startsWith("android.") && !className.startsWith("androidx.")
        ) {
          continue
        }
        findState.currentClass = null
      }
      // The results are copied before the state is cleared and pooled, so the next scan that
      // reuses this FindState cannot change the returned list.
      val foundMethods = ArrayList(findState.subscriberMethods as ArrayList<SubscriberMethod>)
      subscriberMethods = foundMethods
      (findState.subscriberMethods as ArrayList<*>).clear()
      (findState.methodByEventType as HashMap<*, *>).clear()
      (findState.methodKeys as HashMap<*, *>).clear()
      (findState.keyBuilder as StringBuilder).setLength(0)
      findState.currentClass = null
      findState.skipSuperclasses = false
      // Hand the search state back to the pool
      synchronized(findStatePool) {
        // If all four slots are taken, this state is not kept.
        for (index in 0 until 4) {
          if (findStatePool[index] == null) {
            findStatePool[index] = findState
            break
          }
        }
      }
      // An empty result is not cached, so constructing such a class scans again and throws each
      // time.
      if (foundMethods.isEmpty()) {
        throw EventBusException(
          "Subscriber $subscriberClass and its super classes have no public methods with the @Subscribe annotation"
        )
      }
      methodCache[subscriberClass] = subscriberMethods
    }
    // The whole list is subscribed while holding the bus lock, so this loop cannot interleave with
    // other bus calls that take the same lock.
    synchronized(bus) {
      for (subscriberMethod in subscriberMethods) {
        bus.subscribe(this, subscriberMethod)
      }
    }
  }

  /**
   * Looked up on each access. The !! turns a missing service into a NullPointerException, which
   * createNotificationChannels catches and rejects.
   */
  private val notificationManager: NotificationManager
    private get() {
      val context = getReactApplicationContext()
      return context.getSystemService(NotificationManager::class.java)!!
    }

  /**
   * The promise-based callers turn this IllegalStateException into a rejection with
   * ERROR_INVALID_ACTIVITY_CODE, and onRequestPermissionsResult logs it and returns false.
   */
  @NonNull
  private fun getActivityNotNull(): Activity {
    val activity = currentActivity
    if (activity == null) {
      throw IllegalStateException("Tried to use permissions API while not attached to an Activity.")
    }
    return activity
  }

  @get:NonNull
  override val name: String
    get() = NAME

  /**
   * Paired with the removal below so onNewIntent stops after teardown, when the bus subscription
   * made at construction is dropped too.
   */
  override fun initialize() {
    super.initialize()
    reactApplicationContext.addActivityEventListener(this)
  }

  /**
   * Removes the activity listener added in initialize and drops the bus subscription made at
   * construction.
   */
  override fun onCatalystInstanceDestroy() {
    reactApplicationContext.removeActivityEventListener(this)
    EventBus.getDefault().unregister(this)
    super.onCatalystInstanceDestroy()
  }

  @ReactMethod
  fun checkPermissions(promise: Promise) {
    val hasPermission = reactApplicationContext.baseContext.checkSelfPermission(
      POST_NOTIFICATIONS
    ) == PackageManager.PERMISSION_GRANTED
    promise.resolve(hasPermission)
  }

  @ReactMethod
  fun requestPermissions(promise: Promise) {
    // When the permission is already granted, the promise resolves without involving the activity,
    // and no request code is used.
    if (reactApplicationContext.baseContext.checkSelfPermission(
        POST_NOTIFICATIONS
      ) == PackageManager.PERMISSION_GRANTED
    ) {
      promise.resolve(GRANTED)
      return
    }

    try {
      val permissionAwareActivity: PermissionAwareActivity = this.permissionAwareActivity

      // Invoked from onRequestPermissionsResult with the grant results and the activity. An empty
      // grant array counts as not granted.
      val callback = Callback { args ->
        val grantResults = args[0] as IntArray
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          promise.resolve(GRANTED)
        } else {
          // See if we are supposed to show the rationale.
          val shouldShowRationale =
            (args[1] as Activity).shouldShowRequestPermissionRationale(POST_NOTIFICATIONS)
          // After a denial, true resolves denied because the user can still be asked, and false
          // resolves never_ask_again.
          promise.resolve(if (shouldShowRationale) DENIED else NEVER_ASK_AGAIN)
        }
      }
      // The callback is stored before the request is made, so the result that comes back through
      // onRequestPermissionsResult finds it under the same code.
      mCallbacks.put(mRequestCode, callback)
      val permissions = arrayOf(POST_NOTIFICATIONS)
      val requestCode = mRequestCode
      // The host activity reports the result back to this module
      val hostActivity = permissionAwareActivity as AppContext
      hostActivity.permissionListener = this
      hostActivity.requestPermissions(permissions, requestCode)
      // If the activity lookup throws, nothing has been stored yet and the code stays unchanged.
      mRequestCode++
    } catch (e: IllegalStateException) {
      promise.reject(ERROR_INVALID_ACTIVITY_CODE, e)
    }
  }

  @ReactMethod
  fun shouldShowRequestPermissionRationale(promise: Promise) {
    try {
      val shouldShowRationale =
        getActivityNotNull().shouldShowRequestPermissionRationale(POST_NOTIFICATIONS)
      promise.resolve(shouldShowRationale)
    } catch (e: IllegalStateException) {
      promise.reject(ERROR_INVALID_ACTIVITY_CODE, e)
    }
  }

  @ReactMethod
  fun getInitialNotification(promise: Promise) {
    try {
      // With no activity or no launch intent, the promise resolves null instead of being rejected.
      val activity: Activity = getCurrentActivity() ?: return promise.resolve(null)
      val intent: Intent = activity.getIntent() ?: return promise.resolve(null)
      // The launch intent is handled as a notification click, and then the payload built from the
      // same intent is resolved.
      PushNotificationHelper.handleNotificationClick(activity, intent)
      promise.resolve(PushNotificationHelper.buildPushPayload(intent))
    } catch (e: Throwable) {
      Log.e("ZeusFirebase", "getInitialNotification failed", e)
      promise.reject(ERROR_CODE, e)
    }
  }

  @ReactMethod
  fun createNotificationChannels(channels: ReadableArray?, promise: Promise) {
    try {
      val manager = notificationManager
      // A null channels array becomes a NullPointerException, which is caught and rejected. A null
      // list from the helper skips channel creation but the promise still resolves.
      val list = PushNotificationHelper.createNotificationChannels(channels!!)
      if (list != null) manager.createNotificationChannels(
        list
      )
      promise.resolve(null)
    } catch (e: Throwable) {
      Log.e("ZeusFirebase", "createNotificationChannels failed", e)
      promise.reject(ERROR_CODE, e)
    }
  }

  @ReactMethod
  private fun clearOpenedNotification(notificationId: Int) {
    // Ids of zero or below are ignored.
    if (notificationId > 0) {
      val notificationManager = getReactApplicationContextIfActiveOrWarn()!!
        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.cancel(notificationId)
    }
  }

  @ReactMethod
  fun openSystemSettings(promise: Promise) {
    // Resolves false without an activity; otherwise it opens this app's notification settings in a
    // new task and resolves true.
    val activity: Activity = getCurrentActivity() ?: return promise.resolve(false)
    val intent: Intent = Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.getPackageName())
    activity.startActivity(intent)
    promise.resolve(true)
  }

  @ReactMethod
  fun getMessagingToken(promise: Promise) {
    try {
      // The instance lookup runs while holding the lock on the FirebaseMessaging class.
      val messaging = synchronized(FirebaseMessaging::class.java) {
        FirebaseMessaging.getInstance(FirebaseApp.getInstance())
      }
      // The token is looked up on the messaging executor and delivered through the source's task
      val tokenSource = TaskCompletionSource()
      messaging.initExecutor.execute(TokenTaskRunnable(messaging, 24, tokenSource))
      val tokenTask = tokenSource.task
      val executor = TaskExecutors.MAIN_THREAD
      // The listener runs on the main thread and settles the promise through
      // handleMessagingTokenResult.
      tokenTask.completionQueue.enqueue(TaskCompletionListener(executor) { task: Task ->
        handleMessagingTokenResult(
          promise,
          task
        )
      })
      tokenTask.notifyIfComplete()
    } catch (e: Throwable) {
      promise.reject(e)
    }
  }

  /**
   * These are intentionally empty: the JS event emitter calls them, and events are sent whether or
   * not any listeners exist.
   */
  @ReactMethod
  fun addListener(eventName: String?) {}

  @ReactMethod
  fun removeListeners(count: Int) {}

  @Subscribe
  fun handleToken(event: TokenEvent) {
    val context = getReactApplicationContext()
    val token = event.token
    // Passes the new token on to the Mindbox SDK
    cloud.mindbox.mobile_sdk.utils.LoggingExceptionHandler.runCatching(MindboxLambda(context, 22, token))
    sendEventToJS(event)
  }

  override fun onNewIntent(intent: Intent) {
    // Intents that yield no push payload are ignored; any other payload reaches JS as a
    // NotificationEvent.
    val data: WritableMap = PushNotificationHelper.buildPushPayload(intent) ?: return
    val mbEvent = NotificationEvent(0, false)
    mbEvent.data = data
    sendEventToJS(mbEvent)
  }

  /**
   * Intentionally empty, because permission results arrive through onRequestPermissionsResult.
   */
  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

  /**
   * Throws IllegalStateException both when no activity is attached and when the activity does not
   * implement PermissionAwareActivity.
   */
  private val permissionAwareActivity: PermissionAwareActivity
    private get() {
      val activity = getActivityNotNull()
      if (activity !is PermissionAwareActivity) {
        throw IllegalStateException(
          "Tried to use permissions API but the host Activity doesn't" +
            " implement PermissionAwareActivity."
        )
      }
      return activity
    }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ): Boolean {
    try {
      // An unknown code returns null from the SparseArray, and invoking that null throws the
      // NullPointerException handled below.
      val callback = mCallbacks[requestCode]
      // The callback needs the current activity for its rationale check, so this call needs an
      // attached activity.
      callback.invoke(grantResults, permissionAwareActivity)
      // The entry is removed only after a successful invoke. Returning true tells the activity
      // that this listener can be dropped once no requests are pending.
      mCallbacks.remove(requestCode)
      return mCallbacks.size() == 0
    } catch (e: IllegalStateException) {
      Log.e(
        "ZeusFirebase",
        "Unexpected invocation of `onRequestPermissionsResult` with invalid current activity",
        e
      )
      return false
    } catch (e: NullPointerException) {
      Log.e(
        "ZeusFirebase",
        "Unexpected invocation of `onRequestPermissionsResult` with invalid request code",
        e
      )
      return false
    }
  }

  /**
   * Emits eventName with eventParams through the JS device event emitter; both token and
   * notification events go through here.
   */
  private fun sendEventToJS(event: JsEvent) {
    reactApplicationContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(event.eventName, event.eventParams)
  }

  companion object {
    @SuppressLint("InlinedApi")
    internal const val POST_NOTIFICATIONS: String = "android.permission.POST_NOTIFICATIONS"
    internal const val NAME = "ZeusFirebase"
    private const val ERROR_CODE = "ZeusFirebase_error"
    private const val ERROR_INVALID_ACTIVITY_CODE = "ZeusFirebase_invalid_activity"
    /**
     * On failure the promise is rejected with the task's exception; otherwise it resolves the
     * token string, which may be null.
     */
    private fun handleMessagingTokenResult(promise: Promise, task: Task) {
      if (!task.isSuccessful()) {
        promise.reject(task.exception()!!)
        return
      }
      promise.resolve(task.getResult() as String?)
    }
  }
}
