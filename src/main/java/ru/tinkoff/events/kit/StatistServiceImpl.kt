/*
 * Sends stored analytics events and properties to a statistics API, and paces the sends with a
 * timer tied to the app process lifecycle. When the app comes to the foreground, an interval
 * starts and each tick is published on backgroundSubject. Going to the background publishes one
 * more signal and stops the interval. sendStoredItems splits a mixed item list and passes it to
 * sendEvents, which calls the API on the io scheduler and deletes the acknowledged items from
 * storage by uuid. Errors at every stage go to errorHandler and are not thrown.
 */
package ru.tinkoff.events.kit

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import api.StatistApi
import eventkit.ClientParameters
import eventkit.Event
import eventkit.Property
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import persistence.StatistStorage
import session.SessionInfoProvider

internal class StatistServiceImpl(
    private val storage: StatistStorage,
    private val statistApi: StatistApi,
    private val clientParametersProvider: () -> ClientParameters,
    private val projectParametersProvider: Map<String, () -> Map<String, Any?>>,
    private val batchSize: Int,
    private val sendPeriod: Long,
    private val errorHandler: (Throwable) -> Unit,
    private val deviceInfoProvider: () -> Map<String, Any?>,
    private val sessionInfoProvider: SessionInfoProvider
) : LifecycleObserver {

    private val schedulers = StatistSchedulers.Default()
    private val lifecycleOwnerProvider: () -> LifecycleOwner = {
        ProcessLifecycleOwner.get()
    }

    private val backgroundSubject = PublishSubject.create<Boolean>()

    private val timerDisposable = CompositeDisposable()
    private val sendDisposable = CompositeDisposable()

    private val nextId = AtomicLong(1)
    /**
     * Timer period and first delay, both in seconds. The first schedule fires after 1 second, so
     * with a sendPeriod of 30 the ticks come at 1, 31 and 61 seconds.
     */
    private var currentPeriod: Long = sendPeriod
    private var initialDelay: Long = 1

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForeground() {
        scheduleTimer()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackground() {
        // Emits true before the timer is cleared, so a switch to the background still produces one
        // last signal.
        backgroundSubject.onNext(true)
        timerDisposable.clear()
    }

    fun scheduleTimer() {
        val timer = Observable.interval(
            initialDelay,
            currentPeriod,
            TimeUnit.SECONDS,
            schedulers.timer()
        ).map { true }

        // every tick is pushed into backgroundSubject
        timer.subscribe(backgroundSubject::onNext, backgroundSubject::onError, backgroundSubject::onComplete)
            .apply {
                timerDisposable.add(this)
            }
    }

    fun sendEvents(events: ArrayList<Event>, properties: ArrayList<Property>) {
        Single.fromCallable {
            val clientParameters = clientParametersProvider()
            // The request is built inside the callable, so the client, session and device
            // providers are read on the io scheduler at send time.
            val body = StatisticsRequest(
                clientParameters.deviceInfo,
                clientParameters.userInfo,
                sessionInfoProvider.getSessionInfo(),
                deviceInfoProvider(),
                projectParametersProvider,
                events,
                properties
            )
            statistApi.sendStatistics(body)
                .compose(CollectRxAdapter())
                .doOnSuccess {
                    // Acknowledged events and properties are deleted only when the result is a
                    // success; a failure leaves them in storage and is passed to errorHandler.
                    it.onSuccess {
                        it as EventsResponse
                        storage.delete(it.sentEvents.map { it.uuid })
                        storage.deleteProperty(it.sentProperties.map { it.uuid })
                    }.ifFailure { error ->
                        errorHandler(error)
                    }
                }
                .doOnError(errorHandler)
                .subscribe({}, errorHandler)
                .apply {
                    // The inner API subscription and the outer callable subscription are both kept
                    // in sendDisposable.
                    sendDisposable.add(this)
                }
        }.subscribeOn(schedulers.io())
            .subscribe({}, errorHandler)
            .apply {
                sendDisposable.add(this)
            }
    }

    companion object {
        // splits stored items into events and properties and sends them;
        // afterwards the timer is restarted with sendPeriod as both delay and period
        @JvmStatic
        fun sendStoredItems(impl: StatistServiceImpl, items: List<*>) {
            // Locks on the instance so that the split, the send and the timer reset run as one
            // unit for concurrent callers of this method.
            synchronized(impl) {
                val events = items.filterIsInstanceTo<Event, ArrayList<Event>>(ArrayList())
                val properties = items.filterIsInstanceTo<Property, ArrayList<Property>>(ArrayList())

                impl.sendEvents(events, properties)

                // Reschedules only when the period has changed; the new timer then waits a full
                // sendPeriod before its first tick instead of 1 second.
                if (impl.currentPeriod != impl.sendPeriod) {
                    impl.initialDelay = impl.sendPeriod
                    impl.currentPeriod = impl.sendPeriod
                    // The old interval is cleared first so that two timers never feed
                    // backgroundSubject at the same time.
                    impl.timerDisposable.clear()
                    impl.scheduleTimer()
                }
            }
        }
    }

}
