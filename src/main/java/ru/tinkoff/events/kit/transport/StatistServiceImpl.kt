/*
 * Builds analytics events and drives their periodic delivery. postEvent turns a name and parameter
 * map into a DescribedEvent and hands it to SendEventTask on the io scheduler. startSchedulers
 * starts a timer that pushes ticks into eventsQueueSubject, and the pipeline built in init takes
 * each tick on io through a flatMapSingle, a filter and a concatMapSingle. The timer period comes
 * from backoff: getAndDoubleBackoff doubles it up to 180 seconds, processEvents resets it to its
 * initial value, and both restart the timer under the instance lock. ON_STOP clears the timer and
 * ON_START starts it again.
 */
package ru.tinkoff.events.kit.transport

import adapters.FunctionAdapter
import backoff.BackoffPolicy
import app.image.BatchProcessor
import app.deferred.ProcessLifecycleLambda
import delivery.DeliveryStrategy
import eventkit.AppContextProvider
import eventtasks.SendEventTask
import events.ClientParameters
import events.DescribedEvent
import events.EventDescription
import events.EventContext
import events.EventParametersFactory
import events.PropertyEvent
import events.kit.lambdas.StatistServiceLambda
import functions.StaticFunction
import lifecycle.LifecycleOwnerProvider
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.functions.ObjectHelper
import io.reactivex.rxjava3.subjects.PublishSubject
import schedulers.Schedulers
import session.SessionManager
import analytics.storage.EventStorage
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import android.os.Handler
import android.os.Looper
import java.time.Clock
import java.util.Objects
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToLong

/**
 * Observes the process lifecycle so the tick timer follows the app's foreground state;
 * initialBackoff seeds backoff in seconds, because startSchedulers uses it with TimeUnit.SECONDS.
 */
internal class StatistServiceImpl(
    val storage: EventStorage,
    val statistApi: Lazy<*>,
    val clientParametersProvider: () -> ClientParameters,
    val lifecycleOwnerProvider: LifecycleOwnerProvider,
    val errorHandler: (Throwable) -> Unit,
    val deviceInfoProvider: AppContextProvider,
    val sessionInfoProvider: SessionManager,
    deliveryStrategy: DeliveryStrategy,
    val capacity: Int,
    initialBackoff: Long
) : LifecycleObserver {
    /**
     * While false, startSchedulers waits 1 second before the first tick; after either companion
     * method sets it, the first tick waits a full backoff period.
     */
    var active: Boolean = false

    val eventContext =
        EventContext(clientParametersProvider, sessionInfoProvider)

    /**
     * Connects the two halves of the flow: startSchedulers emits ticks into it, and the pipeline
     * subscribed in init consumes them.
     */
    val eventsQueueSubject = PublishSubject.create<Boolean>()
    /**
     * Holds the timer subscriptions added in startSchedulers; clear() disposes them but, unlike
     * dispose(), still accepts later additions.
     */
    val disposables = CompositeDisposable()
    val backoff = BackoffPolicy(initialBackoff)

    init {
        val started = AtomicBoolean(false)
        if (started.compareAndSet(false, true)) {
            val deliveries = deliveryStrategy.create()
            val onDelivery = FunctionAdapter(17, StatistServiceLambda(this, 2))
            val missingErrorConsumer = Functions.ON_ERROR_MISSING
            val emptyAction = Functions.EMPTY_ACTION
            deliveries.subscribe(onDelivery, missingErrorConsumer, emptyAction)

            // The lifecycle observer has to be registered on the main thread
            val registerObserver = ProcessLifecycleLambda(22, this)
            val mainLooper = Looper.getMainLooper()
            // Runs the registration at once when already on the main thread; otherwise it posts
            // the registration to the main looper, where it runs later.
            if (Looper.myLooper() == mainLooper) {
                registerObserver.invoke()
            } else {
                Handler(mainLooper).post { registerObserver.invoke() }
            }

            val io = Schedulers.io
            val bufferSize = Flowable.bufferSize()
            Objects.requireNonNull(io, "scheduler is null")
            ObjectHelper.verifyPositive(bufferSize, "bufferSize")
            val observed = eventsQueueSubject.observeOn(io, false, bufferSize)
            val flatMapper = FunctionAdapter(18, StatistServiceLambda(this, 4))
            // flatMapSingle may run the Singles for several ticks at once, while concatMapSingle
            // below starts each send only after the previous one finishes, so sends stay
            // sequential and in order.
            @Suppress("UNCHECKED_CAST")
            val merged = observed.flatMapSingle(flatMapper as io.reactivex.rxjava3.functions.Function<Boolean, SingleSource<List<Any>>>)
            val filtered = merged.filter(StaticFunction(23))
            val sender = FunctionAdapter(19, StatistServiceLambda(this, 5))
            @Suppress("UNCHECKED_CAST")
            val sends = filtered.concatMapSingle(sender as io.reactivex.rxjava3.functions.Function<List<Any>, SingleSource<Any>>)
            val onSent = FunctionAdapter(20, StatistServiceLambda(this, 6))
            val onSendError = FunctionAdapter(11, StatistServiceLambda(this, 7))
            sends.subscribe(onSent, onSendError, emptyAction)
        }
    }

    companion object {
        @JvmStatic
        fun getAndDoubleBackoff(impl: StatistServiceImpl) {
            // Locks on the instance, as processEvents does, so a backoff change and the timer
            // restart that follows cannot interleave with the other method.
            synchronized(impl) {
                val backoff = impl.backoff
                // Worked example: 50 s becomes 100 s, then 200 s, which the cap turns into 180 s;
                // from 180 s it stays at 180 s.
                val doubled = (backoff.current * 2.0).roundToLong()
                // Backoff is capped at 180 seconds
                backoff.current = if (doubled > 180L) 180L else doubled
                // Clearing before restarting leaves a single interval running at the new period,
                // and active = true makes its first tick wait the full period.
                impl.disposables.clear()
                impl.active = true
                impl.startSchedulers()
            }
        }

        @JvmStatic
        fun processEvents(impl: StatistServiceImpl, events: List<*>) {
            synchronized(impl) {
                // Splits the batch by type; elements of any other type land in neither list.
                val sentEvents = events.filterIsInstance<DescribedEvent>()
                val sentProperties = events.filterIsInstance<PropertyEvent>()
                val removal = Completable.fromCallable(BatchProcessor(impl, sentEvents, sentProperties, 1))
                val io = Schedulers.io
                Objects.requireNonNull(io, "scheduler is null")
                val onComplete = StaticFunction(21)
                val onError = StaticFunction(20)
                // BatchProcessor runs asynchronously on io, so this method neither waits for it
                // nor holds the lock while it runs.
                removal.subscribeOn(io).subscribe(onComplete, onError)
                val backoff = impl.backoff
                val current = backoff.current
                val initial = backoff.initial
                // Restarts the timer only when backoff had grown; at the initial value the running
                // interval already has the right period.
                if (current != initial) {
                    backoff.current = initial
                    impl.disposables.clear()
                    impl.active = true
                    impl.startSchedulers()
                }
            }
        }
    }

    fun postEvent(name: String, parameters: Map<String, Any?>) {
        // A missing or non-String _project, such as the number 5, yields null, and the event is
        // dropped without being saved.
        val project = parameters["_project"] as? String
        var event: DescribedEvent? = null
        if (project != null) {
            val filteredParameters = LinkedHashMap<String, Any?>()
            for ((key, value) in parameters) {
                // Keys in EventContext.reservedKeys stay out of the payload; LinkedHashMap keeps
                // the remaining keys in their original order.
                if (!EventContext.reservedKeys.contains(key)) {
                    filteredParameters[key] = value
                }
            }
            val payload = EventDescription(name, project, filteredParameters)
            val meta = EventParametersFactory.createEventParameters(
                eventContext.clientParametersProvider,
                eventContext.sessionInfoProvider
            )
            // A missing or non-String value gives a null codegen version, which, unlike _project,
            // does not stop the event.
            val codegenVersion = parameters["_codegenVersion"] as? String
            val id = UUID.randomUUID().toString()
            val timestamp = Clock.systemUTC().instant().toEpochMilli()
            event = DescribedEvent(payload, codegenVersion, id, timestamp, meta)
        }
        if (event == null) {
            return
        }
        // postEvent returns before SendEventTask finishes on io; a failure first reaches the
        // doOnError adapter and then the subscriber's error callback.
        val save = Completable.fromCallable(SendEventTask(this, 3, event))
        val onSaveError = FunctionAdapter(16, StatistServiceLambda(this, 0))
        val guardedSave = save.doOnError(onSaveError)
        val io = Schedulers.io
        Objects.requireNonNull(io, "scheduler is null")
        val onComplete = StaticFunction(21)
        val onError = StaticFunction(22)
        guardedSave.subscribeOn(io).subscribe(onComplete, onError)
    }

    fun startSchedulers() {
        // In the background no interval runs: ON_START starts it again.
        if (!ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        // Example: with backoff.current = 30 and active false, the first tick comes after 1 s and
        // then every 30 s; once active is true, the first tick also waits 30 s.
        val delay = if (active) backoff.current else 1L
        val period = backoff.current
        val unit = TimeUnit.SECONDS
        val computation = Schedulers.computation
        Objects.requireNonNull(unit, "unit is null")
        Objects.requireNonNull(computation, "scheduler is null")
        // Math.max clamps a negative backoff value to zero for both the delay and the period.
        val interval = Observable.interval(Math.max(0L, delay), Math.max(0L, period), unit, computation)
        val ticks = interval.map(StaticFunction(18))
        val subject = eventsQueueSubject
        val onNext = FunctionAdapter(12, subject::onNext)
        val onError = FunctionAdapter(13, subject::onError)
        val onComplete = FunctionAdapter(14, subject)
        val observer = ticks.subscribe(onNext, onError, onComplete)
        // Adding the subscription here lets onAppBackground and the companion methods stop this
        // timer through clear().
        disposables.add(observer)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackground() {
        // Stops the timer in the background; backoff and active keep their values, so the next
        // start uses the same period.
        disposables.clear()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForeground() {
        // Starts a fresh timer with the current backoff; whether the first tick waits 1 s or a
        // full period depends on active.
        startSchedulers()
    }
}
