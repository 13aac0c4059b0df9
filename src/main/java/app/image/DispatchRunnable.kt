/*
 * Packs a deferred action and up to three untyped arguments into a Runnable, so work can be handed
 * to an executor or handler and carried out later. run() picks a branch by the integer kind and
 * casts target, arg1 and arg2 back to the types that branch expects. Kinds 0 through 21 each have
 * a branch, and any other value falls to the status bar branch. Only kind 1 reads the callback,
 * and only the four-argument constructor sets it. The branches cover finishing a disk cache write,
 * delivering HTTP results, signalling a lock condition, forwarding media and session events, and
 * setting light or dark system bars.
 */
package app.image

import analytics.AnalyticsHub
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Build
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.A0_2
import androidx.core.view.B0_2
import androidx.fragment.app.X_2
import app.bridge.DiskCacheKey
import backends.EventBackend
import backendsupport.PreparingBackend
import calltasks.CallTask
import campaigns.CampaignResultHandler
import colors.ColorChecks
import com.appsflyer.internal.AFa1dSDK
import com.appsflyer.internal.AFc1wSDK
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.LifecycleState
import com.my.tracker.campaign.CampaignService
import com.reactnativenavigation.react.NavigationModule
import completion.ResultSource
import deferred.DeferredTask
import dispatchinfo.MediaEventSource
import emojiconfigs.EmojiConfigFactory
import emojiloading.EmojiLoaderTask
import fontconfigs.FontLoaderConfig
import http.HttpCall
import http.HttpCallback
import http.HttpResponse
import immutable.BuiltItemList
import immutable.ItemList
import immutable.ItemListBuilder
import insets.BarAppearanceController
import io.sentry.C2_2
import io.sentry.S1_2
import io.sentry.android.core.BuildInfoProvider
import io.sentry.android.core.D_2
import io.sentry.android.replay.t_2
import io.sentry.m1_2
import io.sentry.o2_2
import io.sentry.z2_2
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import java.util.logging.Logger
import keyboard.KeyboardController
import loadercallbacks.LoaderCallback
import mediasource.LoadEventData
import mediasource.MediaSourceListener
import mediasource.PeriodId
import periodqueue.PeriodQueueTracker
import playback.PlayerEngine
import playback.PlayerHandle
import playback.PlayerParts
import playback.TimelinePeriod
import playerholders.PlayerHolder
import reactinstance.ContextInitListener
import reactinstance.ReactInstanceHolder
import schedulecallbacks.ScheduleCallback
import scheduling.EventScheduler
import screenshots.ScreenshotHelper
import sessionevents.SessionEventListener
import sessionevents.SessionEventSource
import signals.SignalFlag
import taskexecution.TaskExecutor
import tasking.TaskScheduler
import tracing.TraceIdPair
import transport.TransportEvent
import transport.TransportTarget
import viewsupport.BarStyle
import viewsupport.NodeCaptureVisitor

/**
 * Runs one of several deferred actions, chosen by [kind], on the stored arguments.
 */
class DispatchRunnable : Runnable {
  /**
   * Each branch casts these fields to its own types. A kind paired with arguments of other types
   * therefore fails inside run() with a cast exception instead of at construction.
   */
  @JvmField val target: Any?
  @JvmField val arg1: Any?
  @JvmField val arg2: Any?
  @JvmField val kind: Int
  /**
   * Read only by kind 1, through ?. calls, so when it is null the outcome of scheduling is not
   * reported to anyone.
   */
  @JvmField val callback: ScheduleCallback?

  constructor(target: Any?, arg1: Any?, arg2: Any?, kind: Int) {
    this.target = target
    this.arg1 = arg1
    this.arg2 = arg2
    this.kind = kind
    this.callback = null
  }

  /**
   * Always builds kind 1; the callback hears how scheduling ended.
   */
  constructor(scheduler: EventScheduler?, destination: TransportTarget?, callback: ScheduleCallback?, event: TransportEvent?) {
    // The fields are stored in the order the kind 1 branch casts them back: scheduler in target,
    // destination in arg1, event in arg2.
    kind = 1
    target = scheduler
    arg1 = destination
    arg2 = event
    this.callback = callback
  }

  override fun run() {
    when (kind) {
      // Forwards a load event to the listener in arg1, tagged with the window index and period id
      // taken from the source.
      21 -> {
        val source: MediaEventSource = target as MediaEventSource
        val windowIndex: Int = source.windowIndex
        (arg1 as MediaSourceListener).onEvent(windowIndex, source.periodId as PeriodId?, arg2 as LoadEventData?)
      }

      20 -> {
        val logger: D_2 = io.sentry.react.d_2.l
        val mainThreadChecker = io.sentry.android.core.internal.util.d_2.a
        val buildInfoProvider: BuildInfoProvider = io.sentry.react.d_2.m
        val activity: Activity? = arg1 as Activity?
        val focusedView =
          ScreenshotHelper.takeScreenshot(
            activity, logger, buildInfoProvider
          )
        // The bytes go into slot 0 of the caller's array before the latch is counted down. A
        // thread waiting on the latch therefore reads the array only after the slot is written.
        val screenshot: ByteArray? =
          ScreenshotHelper.toBytes(
            focusedView, logger
          )
        (target as Array<ByteArray?>)[0] = screenshot
        (arg2 as CountDownLatch).countDown()
      }

      // Both paths end in the same p call with the file name "trace.json". Only when arg1 is null
      // is a new trace built from the trace and span ids of the event in arg2.
      19 -> {
        val traceContinuationStrategy: io.sentry.cache.g_2 = target as io.sentry.cache.g_2
        var trace: z2_2? = arg1 as z2_2?
        if (trace == null) {
          val event: m1_2 = arg2 as m1_2
          val oldTraceContext: TraceIdPair = event.r
          trace = z2_2(
            oldTraceContext.traceId as io.sentry.protocol.t_2?, oldTraceContext.spanId as C2_2?, "default", null
          )
          trace.G = "auto"
          traceContinuationStrategy.p(
            trace,
            "trace.json"
          )
        } else {
          traceContinuationStrategy.p(trace, "trace.json")
        }
      }

      // Any Throwable from the task is caught and logged at ERROR with arg2 as the task name, so
      // it does not propagate to the thread that runs this runnable.
      18 -> {
        val runnable: Runnable = target as Runnable
        try {
          runnable.run()
        } catch (t: Throwable) {
          (arg1 as o2_2).logger.g(S1_2.ERROR, "Failed to execute task " + arg2 as String?, t)
        }
      }

      // Visits the hierarchy in arg1 with a NodeCaptureVisitor that draws onto a canvas over the
      // recorder's bitmap. It then passes that bitmap to a call on the recorder and sets its L
      // flag to true and its J flag to false.
      17 -> {
        val rootViews = ArrayList<Any?>()
        val gestureRecorder: t_2 = target as t_2
        // Draws onto the recorder's bitmap using its matrix.
        val canvas: Canvas = Canvas(gestureRecorder.G)
        canvas.matrix = (gestureRecorder.I as Lazy<*>).value as Matrix?

        val visitor = NodeCaptureVisitor(gestureRecorder, rootViews, canvas)

        (arg1 as io.sentry.android.replay.viewhierarchy.f_2).c(visitor)

        gestureRecorder.b.replayController
        gestureRecorder.C.D(gestureRecorder.G)
        gestureRecorder.L.set(true)
        gestureRecorder.J.set(false)
      }

      // Kinds 16 and 15 both pass the message in arg1 to a static helper on the module. Kind 16
      // also passes a payload map, and kind 15 passes a promise.
      16 -> {
        val msg: String? = arg1 as String?
        val payload: ReadableMap? = arg2 as ReadableMap?
        NavigationModule.b(
          target as NavigationModule?, msg, payload
        )
      }

      15 -> {
        val msg: String? = arg1 as String?
        val promise: Promise? = arg2 as Promise?
        NavigationModule.h(
          target as NavigationModule?, msg, promise
        )
      }

      // The finally block completes the task with a null result even when handleIntent throws.
      // Anything waiting on the task is released either way, while the exception still leaves
      // run().
      14 -> {
        val intent: Intent? = arg1 as Intent?
        val task = arg2 as ResultSource<Any?>
        val messagingReceiver = target as com.google.firebase.messaging.f_2
        try {
          messagingReceiver.handleIntent(intent)
        } finally {
          task.setResult(null)
        }
      }

      13 -> {
        AFc1wSDK.a(target as AFc1wSDK?, arg1 as Throwable?, arg2 as String?)
      }

      12 -> {
        AFa1dSDK.f(target as AFa1dSDK?, arg1 as Context?, arg2 as Intent?)
      }

      // The lifecycle state is checked and acted on while holding the holder's monitor. The
      // listeners are called only after the lock is released, and null slots in the listener array
      // are skipped.
      11 -> {
        val instanceHolder: ReactInstanceHolder = target as ReactInstanceHolder
        val initialListeners: Array<ContextInitListener?> = arg1 as Array<ContextInitListener?>
        val context: BridgeReactContext? = arg2 as BridgeReactContext?

        synchronized(instanceHolder) {
          if (instanceHolder.lifecycleState === LifecycleState.RESUMED) {
            instanceHolder.moveToResumed(true)
          }
        }

        for (listener in initialListeners) {
          if (listener != null) {
            listener.onContextInitialized(context)
          }
        }
      }

      // Ends the child's pending view transition on the parent before the transaction in arg2 is
      // passed on.
      10 -> {
        val viewGroup: ViewGroup = target as ViewGroup
        val transaction = arg2 as androidx.fragment.app.f_2
        val child: View? = arg1 as View?
        viewGroup.endViewTransition(child)
        (transaction.c.a as X_2).c(transaction)
      }

      // Failure at any step lands in the catch below, which reports to the callback and shuts down
      // the executor. For example, a device without the font provider makes create return null,
      // and the RuntimeException thrown below reaches onFailed. On success, the executor is stored
      // under the loader's lock before loading starts.
      9 -> {
        val fontsContractCompat: EmojiLoaderTask = target as EmojiLoaderTask
        val loaderCallback: LoaderCallback = arg1 as LoaderCallback
        val executor: ThreadPoolExecutor? = arg2 as ThreadPoolExecutor?
        try {
          val response: FontLoaderConfig? =
            EmojiConfigFactory.create(
              fontsContractCompat.context
            )
          if (response == null) {
            throw RuntimeException(
              "EmojiCompat font provider not available on this device."
            )
          }

          val compat: androidx.emoji2.text.m_2? = response.loader as androidx.emoji2.text.m_2?
          synchronized(compat!!.d) {
            compat.f = executor
          }

          (response.loader as androidx.emoji2.text.f_2).a(
            androidx.emoji2.text.h(
              loaderCallback, executor
            )
          )
        } catch (t: Throwable) {
          loaderCallback.onFailed(t)
          (executor)!!.shutdown()
        }
      }

      // Delivers the failure in arg2 to the callback, together with the call taken from the task.
      8 -> {
        val ncall: HttpCall = (target as CallTask).call as HttpCall
        (arg1 as HttpCallback).onFailure(ncall, arg2 as Throwable?)
      }

      // Cancellation is checked when the result is delivered, not when it arrived. A response that
      // comes after cancel is reported as IOException("Canceled"), and the response in arg2 is not
      // passed on.
      7 -> {
        val ncall: HttpCall = (target as CallTask).call as HttpCall
        val callback: HttpCallback = arg1 as HttpCallback
        if (ncall.canceler.isCanceled()) {
          callback.onFailure(
            ncall, IOException("Canceled")
          )
        } else {
          callback.onResponse(ncall, arg2 as HttpResponse?)
        }
      }

      // Setting the flag and signalling happen together under the lock, and only while the flag is
      // still false. The condition is therefore signalled at most once per flag, and later runs
      // change nothing.
      6 -> {
        val obj: SignalFlag = arg1 as SignalFlag

        val c: Condition = arg2 as Condition

        val l: Lock = target as ReentrantLock
        l.lock()
        try {
          if (!obj.signaled) {
            obj.signaled = true
            c.signal()
          }
        } finally {
          l.unlock()
        }
      }

      // Reports the exception in arg2 to the analytics hub, keyed by the window index and period
      // id held in the pair.
      4 -> {
        val disposer: PlayerHolder = target as PlayerHolder
        val keyPair: Pair<Int?, PeriodId?> = arg1 as Pair<Int?, PeriodId?>
        ((disposer.parts as PlayerParts).analytics as AnalyticsHub).reportError(keyPair.first, keyPair.second, arg2 as Exception?)
      }

      0 -> {
        val result = arg2 as EncodedImage?
        val target = target as DiskImageCache
        val payload = arg1 as DiskCacheKey
        // The pending entry is removed and the image closed even if the write fails.
        try {
          target.writeToDisk(payload, result)
        } finally {
          target.pendingWrites.remove(payload, result!!)
          EncodedImage.closeSafely(result)
        }
      }

      // Replaces the tracker's queue with the list built from arg1. For example, a built list [p0,
      // p1] sets the reading period to p0 and the playing period to arg2. An empty list leaves
      // both untouched.
      3 -> {
        val rawScreenshotData = target as PlayerEngine
        val addedFrames: BuiltItemList = (arg1 as ItemListBuilder).build()
        val analyticsHub: AnalyticsHub = rawScreenshotData.analytics
        val navigator: PlayerHandle = analyticsHub.player
        val recorderConfig: PeriodQueueTracker = analyticsHub.queueTracker
        recorderConfig.queue = ItemList.copyOf(addedFrames)
        if (!addedFrames.isEmpty()) {
          recorderConfig.readingPeriod = addedFrames.get(0) as PeriodId?
          val previousEvent = arg2 as PeriodId
          recorderConfig.playingPeriod = previousEvent
        }

        // The current period is derived only when none is set yet, so an existing current period
        // survives the queue being replaced.
        if (recorderConfig.currentPeriod as PeriodId? == null) {
          recorderConfig.currentPeriod =
            PeriodQueueTracker.findCurrentPeriod(
              navigator, recorderConfig.queue as ItemList?,
              recorderConfig.readingPeriod as PeriodId?, recorderConfig.period as TimelinePeriod?
            )
        }
        // Timelines are refreshed from the player on every run, whether or not the queue was
        // empty.
        recorderConfig.updateTimelines(navigator.timeline())
      }

      // Forwards a session error to the listener in arg1, with the window index and period id
      // taken from the source.
      5 -> {
        val result: SessionEventSource = target as SessionEventSource
        val eventId: Int = result.windowIndex
        val eventType = result.periodId
        (arg1 as SessionEventListener).onSessionError(eventId, eventType, arg2 as Exception?)
      }

      // Passes the string in arg1 and the optional result handler to the campaign service's static
      // helper.
      2 -> {
        val handler: CampaignResultHandler? = arg2 as CampaignResultHandler?
        CampaignService.a(target as CampaignService?, arg1 as String?, handler)
      }

      // Looks up the backend by the destination's name. If none is registered, a warning is logged
      // and the callback gets an IllegalArgumentException. Otherwise the prepared event is wrapped
      // in a kind 1 DeferredTask and run on the scheduler, and the callback gets null. Any
      // exception raised along the way is logged and passed to the callback.
      1 -> {
        val `object`: TransportTarget = arg1 as TransportTarget
        val backendName: String = `object`.backendName
        val eventInternal: TransportEvent? = arg2 as TransportEvent?
        val eventScheduler: EventScheduler = target as EventScheduler
        val logger: Logger = EventScheduler.logger
        try {
          val transport: EventBackend? =
            eventScheduler.registry.find(backendName)
          if (transport == null) {
            val message: String =
              "Transport backend '" + backendName + "' is not registered"
            logger.warning(message)
            callback?.onSchedule(IllegalArgumentException(message))
          } else {
            val result: TransportEvent? = (transport as PreparingBackend).prepare(eventInternal)
            val scheduler: TaskScheduler = eventScheduler.scheduler
            val task = DeferredTask(eventScheduler, `object`, result, 1)
            (scheduler as TaskExecutor).runTask(task)
            callback?.onSchedule(null)
          }
        } catch (e: Exception) {
          logger.warning("Error scheduling event " + e.message)
          callback?.onSchedule(e)
        }
      }

      else -> {
        // The window is held only weakly. If it has been collected, get() returns null and the
        // branch changes nothing.
        val window: Window? = ((target as com.bumptech.glide.manager.o_2).B as WeakReference<*>).get() as Window?
        val style: BarStyle = arg2 as BarStyle
        val mode: Int = style.mode
        // Mode 2 forces light bars and mode 1 forces dark bars. Any other mode decides from
        // whether the style's color counts as light.
        val light: Boolean =
          if (mode == 2) {
            true
          } else if (mode != 1) {
            ColorChecks.isLight(com.bumptech.glide.manager.o_2.f(style))
          } else {
            false
          }
        val view: View = arg1 as View
        if (window != null) {
          val keyboardController = KeyboardController(view)
          val controller: BarAppearanceController
          // API 30 and above drive the bars through the window's insets controller. Older versions
          // use the window-based controller.
          if (Build.VERSION.SDK_INT >= 30) {
            val impl30 = B0_2(window.insetsController, keyboardController)
            controller = impl30
            impl30.c = window
          } else {
            controller = A0_2(window, keyboardController)
          }
          controller.setLightStatusBars(light)
          // 0x2000 is View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
          val systemUiVisibility: Int = view.systemUiVisibility
          // The light flag is also set on the view itself. For example, a visibility of 0x0010
          // becomes 0x2010 when light, and 0x2010 becomes 0x0010 when dark.
          view.systemUiVisibility =
            if (light) systemUiVisibility or 0x2000 else systemUiVisibility and 0x2000.inv()
        }
      }
    }
  }
}
