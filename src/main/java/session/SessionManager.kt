package session

import android.content.Context
import android.content.SharedPreferences
import com.pelsalia.MainApplication
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import time.Clock
import lifecycle.SessionLifecycleCallbacks

/**
 * Manages the lifecycle of a client-side session.
 *
 * Tracks a session identifier, start time, an event sequence number,
 * and the last-event timestamp. A session expires after [sessionTimeout] milliseconds of
 * inactivity, at which point a new session is created. Sessions are persisted to shared
 * preferences so that they survive process restarts.
 *
 * @param application The application context used to obtain [SharedPreferences].
 */
class SessionManager(application: MainApplication) {
    /**
     * Lazy, so shared preferences are opened only on first use.
     */
    private val sessionStorage: Lazy<SharedPreferences> =
        lazy { application.getSharedPreferences("ssid_storage", Context.MODE_PRIVATE) }
    val sessionUpdateThread: SessionUpdateThread
    val clock: Clock
    var sessionId: String = ""

    var startSessionTime: Long = 0
    /**
     * 5 * 60 * 1000 = 300000 ms of inactivity.
     */
    val sessionTimeout: Long = 5 * 60 * 1000L
    var lastEventTime: Long
    val sequence = AtomicLong(0)

    init {
        sessionUpdateThread = SessionUpdateThread()
        clock = Clock
        startSessionTime = clock.now().millis()
        lastEventTime = startSessionTime
        application.registerActivityLifecycleCallbacks(
            SessionLifecycleCallbacks(this)
        )
    }

    /**
     * Restores the session from shared preferences.
     *
     * If a valid, non-expired session exists, its values are restored.
     * Otherwise a new session is started with a fresh UUID.
     */
    fun restoreSession() {
        val sessionId: String? = try {
            sessionStorage.value.getString("sessionId", null)
        } catch (e: Throwable) {
            null
        }
        val startSessionIdTime: Long = try {
            sessionStorage.value.getLong("startSessionIdTime", -1L)
        } catch (e: Throwable) {
            -1L
        }
        val sequence: Long = try {
            sessionStorage.value.getLong("sequence", -1L)
        } catch (e: Throwable) {
            -1L
        }
        val lastEventTime: Long = try {
            sessionStorage.value.getLong("lastEventTime", -1L)
        } catch (e: Throwable) {
            -1L
        }
        var info: SessionInfo? = null
        // A stored value of -1 or an absent key means that field was never written. Any missing,
        // empty or negative field discards the whole stored session.
        if (sessionId != null && sessionId.isNotEmpty() && startSessionIdTime >= 0 && sequence >= 0 && lastEventTime >= 0) {
            info = SessionInfo(sessionId, startSessionIdTime, sequence, lastEventTime)
        }
        // A session whose last event is timeout or more before now is treated as expired.
        if (info == null || info.lastEventTime + sessionTimeout <= clock.now().millis()) {
            startNewSession(UUID.randomUUID().toString())
        } else {
            // Reuses the stored id but resets the times and sequence. The next two lines then
            // restore the original start time and sequence, and they are stored again. lastEventTime
            // stays at now.
            startNewSession(info.sessionId)
            startSessionTime = info.startSessionTime
            this.sequence.set(info.sequence)
            persistSession()
        }
    }

    fun persistSession() {
        // An empty id means no session has started yet, so nothing is written.
        if (sessionId.isEmpty()) {
            return
        }
        val sessionId = this.sessionId
        val startSessionTime = this.startSessionTime
        val sequence = this.sequence.get()
        val lastEventTime = this.lastEventTime
        // apply() commits to memory at once and writes to disk asynchronously.
        sessionStorage.value.edit()
            .putString("sessionId", sessionId)
            .putLong("startSessionIdTime", startSessionTime)
            .putLong("sequence", sequence)
            .putLong("lastEventTime", lastEventTime)
            .apply()
    }

    fun startNewSession(newSessionId: String) {
        sessionId = newSessionId
        startSessionTime = clock.now().millis()
        lastEventTime = startSessionTime
        this.sequence.set(0)
        persistSession()
    }
}
