/*
 * Runs one of thirty small deferred actions, chosen by kind, each of which casts target and
 * payload to the types that branch expects. The branches cover player state updates, message
 * delivery, analytics events, surface swaps, audio teardown, token and picker results, and React
 * start-up steps. Some branches touch shared state: player fields, the renderer's surface, the
 * reference-counted ThreadPool executor, and the module's flags. Kind 17 posts a new TaskRunnable
 * of kind 18 to the native modules queue, so one task can chain into the next.
 */
package app.tasks

import fonts.TypefaceTarget
import audio.ThreadPool
import util.AudioSink
import util.Assertions
import util.SizedSource
import util.Versions
import player.ExoPlaybackException
import player.ExoPlayerHandler
import player.ExoPlayerImpl
import player.ListenerMessage
import player.PeriodHolder
import player.PeriodsTimeline
import player.PlaybackInfoUpdate
import player.PlayerHolder
import player.PlayerMessage
import player.ReleaseToken
import player.Timeline
import consumers.IntConsumer
import analytics.EventAction
import app.callbacks.SwitchingDelegate
import events.PlayerEvent
import rendering.SurfaceRenderer
import webview.RequestHolder
import locks.MonitorLock
import sessions.Loader
import conversion.Converter
import app.deferred.LockedRunnableHolder
import app.dispatch2.DispatchHandler
import analytics.storage.TypeRepresentation
import react.ComponentProvider
import async.TaskCompletionSource
import source.MediaPeriodId
import images.ImageRequests
import imageviews.ImageTarget

import android.app.Activity
import android.app.job.JobParameters
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.AudioTrack
import android.net.Uri
import android.os.Process
import android.view.Surface
import android.view.View
import android.widget.ImageView

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JSBundleLoader
import com.facebook.react.bridge.JavaScriptExecutorFactory
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.queue.MessageQueueThreadImpl
import com.facebook.react.common.futures.SimpleSettableFuture
import com.facebook.react.devsupport.DefaultDevLoadingViewImplementation
import com.facebook.react.devsupport.DevSupportManagerBase
import com.facebook.react.devsupport.interfaces.PackagerStatusCallback
import com.facebook.react.fabric.mounting.SurfaceMountingManager
import com.facebook.react.modules.statusbar.StatusBarModule
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.events.EventDispatcher
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.internal.measurement.E1_2
import com.google.firebase.messaging.FirebaseMessaging
import com.swmansion.reanimated.NodesManager
import com.swmansion.reanimated.ReanimatedModule

import java.util.Arrays
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList

import androidx.emoji2.text.l_2

/** Runs one of several deferred tasks, selected by [kind], on [target] with [payload]. */
class TaskRunnable(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
    @JvmField val payload: Any?,
) : Runnable {

    /**
     * Each branch casts with `as`, so a kind paired with the wrong target or payload type throws
     * at run time; casts to non-null types also throw when the value is null.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val loader = target as UriLoader
                // loading is set to false before load is called, so any check of that flag made
                // inside load already sees false.
                loader.loading = false
                loader.load(payload as Uri?)
            }

            1 -> {
                val task = target as Runnable
                val locked = payload as LockedRunnableHolder
                // The finally block unlocks the holder even when the task throws; without it the
                // holder would stay locked after a failure.
                try {
                    task.run()
                } finally {
                    locked.unlock()
                }
            }

            2 -> {
                (target as TypefaceTarget).applyTypeface(payload as Typeface?)
            }

            3 -> {
                val companion = ImageRequests.Companion
                (target as ImageTarget).bind(payload as ImageView?)
            }

            4 -> {
                StatusBarModule.b(target as Activity?, payload as String?)
            }

            5 -> {
                val schedulerValue = JobInfoSchedulerService.a
                (target as JobInfoSchedulerService).jobFinished(payload as JobParameters?, false)
            }

            6 -> {
                val dispatchHandler = target as DispatchHandler
                val task = payload as Runnable
                try {
                    // Priority 10 lowers this thread's priority, because higher Android niceness
                    // values mean lower priority; any failure to set it is swallowed so the task
                    // still runs.
                    Process.setThreadPriority(10)
                } catch (e: Throwable) {
                }
                task.run()
            }

            7 -> {
                val player = target as ExoPlayerImpl
                val update = payload as PlaybackInfoUpdate
                // The player counts operations still awaiting acknowledgement; for example, 3
                // pending and an update carrying 2 leaves 1, so the branch returns without
                // applying this playbackInfo.
                player.pendingOperations -= update.operationCount
                val pendingOperations = player.pendingOperations
                // Seek and suppression data are stored before the early return, so they carry over
                // to the later update that brings the count to zero.
                if (update.hasPendingSeek) {
                    player.pendingSeekPositionUs = update.pendingSeekPositionUs
                    player.hasPendingSeek = true
                }
                if (update.hasPendingPlaybackSuppression) {
                    player.pendingPlaybackSuppression = update.pendingPlaybackSuppression
                }
                if (pendingOperations != 0) {
                    return
                }
                val timeline = update.playbackInfo.timeline
                // When the timeline goes from non-empty to empty, the window index is reset to -1
                // and the position to 0.
                if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                    player.currentWindowIndex = -1
                    player.currentWindowPositionMs = 0L
                }
                if (!timeline.isEmpty()) {
                    val periodsTimeline = timeline as PeriodsTimeline
                    val timelines = Arrays.asList(*periodsTimeline.periods)
                    // Every period holder needs a matching period timeline; checkState fails on a
                    // count mismatch before holders are updated index by index.
                    Assertions.checkState(timelines.size == player.periodHolders.size)
                    for (index in 0 until timelines.size) {
                        val periodHolder = player.periodHolders.get(index) as PeriodHolder
                        val nextTimeline = timelines.get(index) as Timeline
                        periodHolder.timeline = nextTimeline
                    }
                }
                val playbackInfo = update.playbackInfo
                // A position is reported only when a seek was pending and the new period id or
                // position differs from the player's current content position.
                val shouldReport = player.hasPendingSeek && (playbackInfo.periodId != player.playbackInfo.periodId || playbackInfo.positionUs != player.playbackInfo.contentPositionUs)
                val reportedPositionUs = if (shouldReport) {
                    // Ad periods and empty timelines use the raw position; otherwise
                    // getPeriodByUid fills player.period and its window offset is added, so
                    // 5_000_000 plus an offset of 2_000_000 gives 7_000_000.
                    if (timeline.isEmpty() || playbackInfo.periodId.isAd()) {
                        playbackInfo.positionUs
                    } else {
                        val periodId = playbackInfo.periodId
                        val positionUs = playbackInfo.positionUs
                        val uid = periodId.uid
                        val period = player.period
                        timeline.getPeriodByUid(uid, period)
                        positionUs + period.positionInWindowUs
                    }
                } else {
                    -9223372036854775807L
                }
                // The pending-seek flag is cleared before updatePlaybackInfo, so a given seek is
                // reported by only one update.
                player.hasPendingSeek = false
                player.updatePlaybackInfo(
                    update.playbackInfo,
                    1,
                    player.pendingPlaybackSuppression,
                    shouldReport,
                    player.pendingSeekPositionUs,
                    reportedPositionUs,
                    -1,
                    false
                )
            }

            8 -> {
                val handler = target as ExoPlayerHandler
                val message = payload as PlayerMessage
                // markProcessed(true) runs whether or not the handler throws; an
                // ExoPlaybackException is logged and rethrown wrapped in a RuntimeException.
                try {
                    // Acquires and releases the message's monitor before delivering it.
                    synchronized(message) {
                    }
                    try {
                        message.target.handleMessage(message.messageType, message.messagePayload)
                    } finally {
                        message.markProcessed(true)
                    }
                } catch (e: ExoPlaybackException) {
                    Assertions.logError("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                    throw RuntimeException(e)
                }
            }

            9 -> {
                val collector = target as E1_2
                val lock = payload as MonitorLock
                // Acquires and releases the lock's monitor before reporting.
                synchronized(lock) {
                }
                // The player comes from the collector, and the event time from the queue's current
                // media period; that period id is cast to a non-null type, so it must be set.
                val playerHolder = collector.A as PlayerHolder
                val androidVersion = Versions.sdkInt
                val analyticsCollector = playerHolder.player.analyticsCollector
                val mediaPeriodId = analyticsCollector.queue.currentMediaPeriodId as MediaPeriodId
                val eventTime = analyticsCollector.generateEventTime(mediaPeriodId)
                val listenerEvent = EventAction(11)
                analyticsCollector.sendEvent(eventTime, 1013, listenerEvent)
            }

            10 -> {
                val track = target as AudioTrack
                val audioSink = payload as AudioSink
                try {
                    // The track is flushed and then released; the finally block still releases the
                    // sink and drops the executor reference if either call throws.
                    track.flush()
                    track.release()
                } finally {
                    audioSink.release()
                    // The shared executor is shut down once the last release finishes.
                    synchronized(ThreadPool.lock) {
                        // The count is changed under the pool lock; going from 2 to 1 keeps the
                        // executor, while going from 1 to 0 shuts it down and nulls it so it is
                        // not reused after shutdown.
                        ThreadPool.refCount -= 1
                        if (ThreadPool.refCount == 0) {
                            ThreadPool.executor!!.shutdown()
                            ThreadPool.executor = null
                        }
                    }
                }
            }

            11 -> {
                val sizedSource = target as SizedSource
                val sizeConsumer = payload as IntConsumer
                // The size is read synchronously on this thread, then handed to the consumer.
                val size = sizedSource.size()
                sizeConsumer.accept(size)
            }

            12 -> {
                val analytics = target as TypeRepresentation
                val version = Versions.sdkInt
                // The payload event, which may be null, is wrapped in a ListenerMessage and sent
                // to the player's listeners under event code 25.
                val player = (analytics.value as PlayerHolder).player
                val message = payload as PlayerEvent?
                val listenerMessage = ListenerMessage(message)
                player.listeners.sendEvent(25, listenerMessage)
            }

            13 -> {
                dispatchPlayerEvent()
            }

            14 -> {
                val renderer = target as SurfaceRenderer
                // The old texture and surface are captured first so they can be released only
                // after every player has switched to the new surface.
                val previousTexture = renderer.surfaceTexture
                val previousSurface = renderer.surface
                val nextTexture = payload as SurfaceTexture?
                val nextSurface = Surface(nextTexture)
                renderer.surfaceTexture = nextTexture
                renderer.surface = nextSurface
                // Iterating a CopyOnWriteArrayList walks a snapshot, so callbacks added or removed
                // during the loop do not disturb it.
                val callbacks = renderer.callbacks as CopyOnWriteArrayList<PlayerHolder>
                val iterator = callbacks.iterator()
                while (iterator.hasNext()) {
                    val playerHolder = iterator.next() as PlayerHolder
                    playerHolder.player.setVideoSurface(nextSurface)
                }
                if (previousTexture != null) {
                    previousTexture.release()
                }
                if (previousSurface != null) {
                    previousSurface.release()
                }
            }

            15 -> {
                val holder = target as RequestHolder
                val request = holder.request
                val url = request.getUrl()
                // The request gets both the new URL from the payload and the URL it held before.
                request.updateUrl(payload as String?, url)
            }

            16 -> {
                val loader = target as Loader
                val registry = loader.registry
                // A handle is created only while the registry has active users and the loader is
                // not released; otherwise the task does nothing. The looper must then be non-null.
                if (registry.activeCount != 0 && !loader.released) {
                    val looper = registry.looper!!
                    val releaseToken = payload as ReleaseToken?
                    loader.handle = registry.createHandle(looper, loader.id, releaseToken, false)
                    // The loader is added as a listener only after its handle has been created.
                    registry.listeners.add(loader)
                }
            }

            17 -> {
                startReactContext()
            }

            18 -> {
                val providerContext = target as ComponentProvider
                val reactContext = payload as BridgeReactContext?
                try {
                    providerContext.attachContext(reactContext)
                } catch (e: Exception) {
                    providerContext.exceptionHandler.handleException(e)
                }
            }

            // This branch, kinds 20 to 23, 27, 28 and the else branch only forward target and
            // payload, both nullable, to a static helper on the target's class.
            19 -> {
                val future = target as SimpleSettableFuture<*>?
                val callable = payload as Callable<*>?
                MessageQueueThreadImpl.c(future, callable)
            }

            20 -> {
                val implementation = target as DefaultDevLoadingViewImplementation?
                val message = payload as String?
                DefaultDevLoadingViewImplementation.b(implementation, message)
            }

            21 -> {
                val manager = target as DevSupportManagerBase?
                val callback = payload as PackagerStatusCallback?
                DevSupportManagerBase.i(manager, callback)
            }

            22 -> {
                val manager = target as DevSupportManagerBase?
                val exception = payload as Exception?
                DevSupportManagerBase.j(manager, exception)
            }

            23 -> {
                val manager = target as SurfaceMountingManager?
                val key = payload as View?
                SurfaceMountingManager.b(manager, key)
            }

            24 -> {
                val task = payload as TaskCompletionSource<Any?>
                val messaging = target as FirebaseMessaging
                try {
                    // blockingGetToken runs on this thread; its result or exception completes the
                    // task, so failures never escape run.
                    task.setResult(messaging.blockingGetToken())
                } catch (e: Exception) {
                    task.setException(e)
                }
            }

            25 -> {
                val task = payload as TaskCompletionSource<Any?>
                val messaging = target as com.google.firebase.messaging.i?
                try {
                    // If messaging is null, the NullPointerException from `!!` is caught like any
                    // other Exception and set on the task.
                    task.setResult(messaging!!.c())
                } catch (e: Exception) {
                    task.setException(e)
                }
            }

            26 -> {
                val resultList = payload as List<*>?
                val returnResult = target as com.imagepicker.b_2
                // The response built from the result list is passed to A's invoke. A
                // RuntimeException instead sends an "others" error response carrying the exception
                // message to the same callback.
                try {
                    val maxSize = returnResult.A
                    val sortSpec = returnResult.B
                    val maxCount = returnResult.b
                    val returnValue = Converter.createResponse(resultList, sortSpec, maxCount)
                    maxSize.invoke(returnValue)
                } catch (e: RuntimeException) {
                    val error = returnResult.A
                    val errorResponse = Converter.createErrorResponse("others", e.message)
                    error.invoke(errorResponse)
                } finally {
                    // A is cleared in every case, so this object cannot invoke the same callback a
                    // second time.
                    returnResult.A = null
                }
            }

            27 -> {
                val nodesManager = target as NodesManager?
                val eventDispatcher = payload as EventDispatcher?
                NodesManager.a(nodesManager, eventDispatcher)
            }

            28 -> {
                val module = target as ReanimatedModule?
                val manager = payload as UIManagerModule?
                ReanimatedModule.d(module, manager)
            }

            else -> {
                // Any kind outside 0 to 28, including negative values, lands here.
                val module = target as ReanimatedModule?
                val context = payload as ReactApplicationContext?
                ReanimatedModule.b(module, context)
            }
        }
    }

    /**
     * Follows the same path as kind 9, but reads the player from value and sends a
     * SwitchingDelegate that carries the event time, 2 and the lock, under event code 1020.
     */
    private fun dispatchPlayerEvent() {
        val collector = target as TypeRepresentation
        val lock = payload as MonitorLock
        // Acquires and releases the lock's monitor before reporting.
        synchronized(lock) {
        }
        val playerHolder = collector.value as PlayerHolder
        val androidVersion = Versions.sdkInt
        val analyticsCollector = playerHolder.player.analyticsCollector
        val mediaPeriodId = analyticsCollector.queue.currentMediaPeriodId as MediaPeriodId
        val eventTime = analyticsCollector.generateEventTime(mediaPeriodId)
        val listenerEvent = SwitchingDelegate(eventTime, 2, lock)
        analyticsCollector.sendEvent(eventTime, 1020, listenerEvent)
    }

    /**
     * Waits for initialization to finish, then builds the React context on this thread. On failure
     * it resets state and reports the error; on success it queues attachment on the native modules
     * thread, then queues uiTask on the UI thread.
     */
    private fun startReactContext() {
        val module = target as ComponentProvider
        val request = payload as TypeRepresentation
        ReactMarker.logMarker(ReactMarkerConstants.REACT_CONTEXT_THREAD_END)
        // Waits until the flag is cleared; the flag object itself is the monitor.
        synchronized(module.initializing) {
            // The loop rechecks the flag after each wake, and InterruptedException is swallowed,
            // so an interrupt does not end the wait.
            while (module.initializing) {
                try {
                    (module.initializing as java.lang.Object).wait()
                } catch (e: InterruptedException) {
                }
            }
        }
        // starting is set before creation begins and is set back to false if creation throws.
        module.starting = true
        val reactContext: ReactContext = try {
            // A negative value raises this thread's priority above the default while the
            // JavaScript VM and context are built.
            Process.setThreadPriority(-4)
            ReactMarker.logMarker(ReactMarkerConstants.VM_INIT)
            val factory = request.factory as JavaScriptExecutorFactory
            val executor = factory.create()
            val bundleLoader = request.value as JSBundleLoader
            module.createReactContext(executor, bundleLoader)
        } catch (e: Exception) {
            module.starting = false
            module.reactContext = null
            module.exceptionHandler.handleException(e)
            return
        }
        try {
            // The field is cleared on success as well; the new context reaches the provider only
            // as the payload of the kind-18 task.
            module.reactContext = null
            ReactMarker.logMarker(ReactMarkerConstants.PRE_SETUP_REACT_CONTEXT_START)
            val uiTask = l_2(4, module)
            // Kind 18 calls attachContext on the native modules queue thread. The UI task is
            // posted after it, but the two run on different threads, so only their posting order
            // is fixed.
            reactContext.runOnNativeModulesQueueThread(
                TaskRunnable(module, 18, reactContext)
            )
            UiThreadUtil.runOnUiThread(uiTask)
        } catch (e: Exception) {
            // An exception thrown while scheduling these steps goes to the module's exception
            // handler.
            module.exceptionHandler.handleException(e)
        }
    }
}
