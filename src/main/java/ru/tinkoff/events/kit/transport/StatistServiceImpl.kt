package ru.tinkoff.events.kit.transport

import adapters.ConsumerAdapter
import backoff.BackoffPolicy
import app.image.BatchProcessor
import checks.RxChecks
import client.ClientParametersProvider
import completable.ActionCompletable
import completable.ErrorHandlingCompletable
import completable.SubscribeOnObserver
import concat.ConcatMapObservable
import app.deferred.SwitchLambda
import delivery.DeliveryStrategy
import datatransport.cct.DispatchAdapter
import disposal.DisposableHelper
import disposables.CompositeDisposable
import errors.ErrorReporter
import events.Event2
import events.EventContext
import events.PlayerAudioSupport
import events.PropertyEvent
import events.StatistSchedulers
import functions.StaticFunction
import events.kit.lambdas.StatistServiceLambda
import numbers.Rounding
import observers.CallbackCompletableObserver
import observers.LambdaObserver
import operators.ObservableInterval
import operators.ObservableOperator
import operators.ObservableTransform
import reactive.Flowable
import reactive.Observer
import refs.BoundReference
import schedulers.RxSchedulers
import session.SessionManager
import analytics.storage.EventStorage
import subjects.BooleanConsumer
import screens.MainThreadRunnable
import time.Timestamp
import com.google.android.gms.internal.measurement.E1_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import android.os.Handler
import android.os.Looper
import java.time.Clock
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class StatistServiceImpl(
    val storage: EventStorage,
    val statistApi: Lazy<*>,
    val clientParametersProvider: ClientParametersProvider,
    val lifecycleOwnerProvider: E1_2,
    val errorHandler: (Throwable) -> Unit,
    val deviceInfoProvider: PlayerAudioSupport,
    val sessionInfoProvider: SessionManager,
    deliveryStrategy: DeliveryStrategy,
    val capacity: Int,
    initialBackoff: Long
) : LifecycleObserver {
    /**
     * Stays false until the first backoff change, which decides the first tick's delay in
     * startSchedulers.
     */
    var active: Boolean = false

    val eventContext =
        EventContext(clientParametersProvider, sessionInfoProvider)

    val eventsQueueSubject = BooleanConsumer()
    val disposables = CompositeDisposable(0)
    val backoff = BackoffPolicy(initialBackoff)

    init {
        val schedulers = StatistSchedulers()
        val started = AtomicBoolean(false)
        if (started.compareAndSet(false, true)) {
            val deliveries = deliveryStrategy.create()
            val onDelivery = ConsumerAdapter(17, StatistServiceLambda(this, 2))
            val missingErrorConsumer = RxChecks.MISSING_ERROR_CONSUMER
            val emptyAction = RxChecks.EMPTY_ACTION
            deliveries.subscribe(LambdaObserver(onDelivery, missingErrorConsumer, emptyAction))

            // The lifecycle observer has to be registered on the main thread
            val registerObserver = SwitchLambda(22, this)
            val mainLooper = Looper.getMainLooper()
            // Registers at once when already on the main thread; otherwise posts the registration
            // to the main looper.
            if (Looper.myLooper() == mainLooper) {
                registerObserver.invoke()
            } else {
                Handler(mainLooper).post(MainThreadRunnable(2, registerObserver))
            }

            val io = RxSchedulers.IO
            val bufferSize = Flowable.BUFFER_SIZE
            RxChecks.requireNonNull(io, "scheduler is null")
            RxChecks.requirePositive(bufferSize, "bufferSize")
            // Queue ticks are observed on the IO scheduler before being mapped, filtered and sent.
            val observed = ObservableOperator(eventsQueueSubject, io, bufferSize, 1)
            val flatMapper = ConsumerAdapter(18, StatistServiceLambda(this, 4))
            RxChecks.requirePositive(Int.MAX_VALUE, "maxConcurrency")
            RxChecks.requirePositive(bufferSize, "bufferSize")
            val merged = ObservableOperator(observed, flatMapper, bufferSize, 0)
            val filtered = ObservableTransform(merged, StaticFunction(23), 1)
            val sender = ConsumerAdapter(19, StatistServiceLambda(this, 5))
            RxChecks.requirePositive(2, "prefetch")
            // Sends are chained so each batch goes out only after the previous one finishes.
            val sends = ConcatMapObservable(filtered, sender)
            val onSent = ConsumerAdapter(20, StatistServiceLambda(this, 6))
            val onSendError = ConsumerAdapter(11, StatistServiceLambda(this, 7))
            sends.subscribe(LambdaObserver(onSent, onSendError, emptyAction))
        }
    }

    companion object {
        @JvmStatic
        fun getAndDoubleBackoff(impl: StatistServiceImpl) {
            // Both companion methods lock the service so backoff changes and timer restarts never
            // interleave.
            synchronized(impl) {
                val backoff = impl.backoff
                // Doubling is capped at 180 seconds; for example 40 becomes 80, then 160, then
                // 180, and stays there.
                val doubled = Rounding.roundToLong(backoff.current * 2.0)
                // Backoff is capped at 180 seconds
                backoff.current = if (doubled > 180L) 180L else doubled
                // Cancels the running interval so the restart below uses the new, longer period
                // instead of adding a second timer.
                impl.disposables.clear()
                // Once set, the restarted interval waits a full backoff before its first tick
                // instead of one second.
                impl.active = true
                impl.startSchedulers()
            }
        }

        @JvmStatic
        fun processEvents(impl: StatistServiceImpl, events: List<*>) {
            synchronized(impl) {
                // Sent items are split by type so removal can handle events and properties
                // separately.
                val sentEvents = events.filterIsInstance<Event2>()
                val sentProperties = events.filterIsInstance<PropertyEvent>()
                val removal = ActionCompletable(0, BatchProcessor(impl, sentEvents, sentProperties, 1))
                val io = RxSchedulers.IO
                RxChecks.requireNonNull(io, "scheduler is null")
                val onComplete = StaticFunction(21)
                val onError = StaticFunction(20)
                val observer = CallbackCompletableObserver(onError, onComplete)
                try {
                    val subscribeOn = SubscribeOnObserver(observer, removal)
                    observer.onSubscribe(subscribeOn)
                    val scheduled = io.scheduleDirect(subscribeOn)
                    DisposableHelper.replace(subscribeOn.task, scheduled)
                } catch (e: NullPointerException) {
                    throw e
                } catch (e: Throwable) {
                    com.bumptech.glide.d_2.z(e)
                    ErrorReporter.report(e)
                    // Only an unchecked exception may leave the subscription
                    val wrapped = NullPointerException("Actually not, but can't pass out an exception otherwise...")
                    wrapped.initCause(e)
                    throw wrapped
                }
                val backoff = impl.backoff
                val current = backoff.current
                val initial = backoff.initial
                // Resets only after a backoff has grown, so a normal successful send never
                // restarts the timer.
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
        // Events with no string "_project" parameter are dropped without being stored.
        val project = parameters["_project"] as? String
        var event: Event2? = null
        if (project != null) {
            val filteredParameters = LinkedHashMap<String, Any?>()
            for ((key, value) in parameters) {
                // Reserved context keys are removed from the payload.
                if (!EventContext.RESERVED_KEYS.contains(key)) {
                    filteredParameters[key] = value
                }
            }
            val payload = android.support.v4.media.session.p_2(name, project, filteredParameters)
            val meta = StatistSchedulers.createMeta(
                eventContext.clientParametersProvider,
                eventContext.sessionInfoProvider
            )
            val codegenVersion = parameters["_codegenVersion"] as? String
            val id = UUID.randomUUID().toString()
            // Timestamp is UTC epoch milliseconds taken when the event is posted.
            val timestamp = Timestamp(Clock.systemUTC().instant()).epochMillis()
            event = Event2(payload, codegenVersion, id, timestamp, meta)
        }
        if (event == null) {
            return
        }
        // Stores the event on the IO scheduler; a failure goes to the save-error handler instead
        // of the caller.
        val save = ActionCompletable(0, DispatchAdapter(this, 3, event))
        val onSaveError = ConsumerAdapter(16, StatistServiceLambda(this, 0))
        val guardedSave = ErrorHandlingCompletable(save, onSaveError)
        val io = RxSchedulers.IO
        RxChecks.requireNonNull(io, "scheduler is null")
        val onComplete = StaticFunction(21)
        val onError = StaticFunction(22)
        val observer = CallbackCompletableObserver(onError, onComplete)
        try {
            val subscribeOn = SubscribeOnObserver(observer, guardedSave)
            observer.onSubscribe(subscribeOn)
            val scheduled = io.scheduleDirect(subscribeOn)
            DisposableHelper.replace(subscribeOn.task, scheduled)
        } catch (e: NullPointerException) {
            throw e
        } catch (e: Throwable) {
            com.bumptech.glide.d_2.z(e)
            ErrorReporter.report(e)
            // Only an unchecked exception may leave the subscription
            val wrapped = NullPointerException("Actually not, but can't pass out an exception otherwise...")
            wrapped.initCause(e)
            throw wrapped
        }
    }

    fun startSchedulers() {
        // The first start ticks after one second; after any backoff change it waits the current
        // backoff.
        val delay = if (active) backoff.current else 1L
        val period = backoff.current
        val unit = TimeUnit.SECONDS
        val computation = RxSchedulers.COMPUTATION
        RxChecks.requireNonNull(unit, "unit is null")
        RxChecks.requireNonNull(computation, "scheduler is null")
        // Negative delay or period values are clamped to zero.
        val interval = ObservableInterval(Math.max(0L, delay), Math.max(0L, period), unit, computation)
        val ticks = ObservableTransform(interval, StaticFunction(18), 2)
        val subject = eventsQueueSubject
        val onNext = ConsumerAdapter(
            12,
            BoundReference(1, subject, Observer::class.java, "onNext", "onNext(Ljava/lang/Object;)V", 0, 1)
        )
        val onError = ConsumerAdapter(
            13,
            BoundReference(1, subject, Observer::class.java, "onError", "onError(Ljava/lang/Throwable;)V", 0, 2)
        )
        val onComplete = ConsumerAdapter(14, subject)
        val observer = LambdaObserver(onNext, onError, onComplete)
        // Each tick is pushed into the events queue, which drives the delivery pipeline set up in
        // the constructor.
        ticks.subscribe(observer)
        // Tracked so that going to the background, or a backoff change, stops this interval.
        disposables.add(observer)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackground() {
        disposables.clear()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForeground() {
        // Runs without clearing first; the ON_STOP handler has already cleared the previous
        // interval.
        startSchedulers()
    }
}
