/*
 * Funnels many unrelated library callback interfaces into one class. Each override casts the
 * stored target, and often its argument, to the type that interface needs and acts on it, while
 * kind picks a branch inside invoke, j and k. The casts are unchecked, so a delegate must be built
 * with the kind and target that match the interface it is called through; otherwise the call
 * throws ClassCastException. The secondary constructors keep only the kind and target they
 * forward.
 */
package app.callbacks

import P5.D0_2
import P5.w0_2

import Q5.a_2
import Q5.l_2

import R6.B_2

import S2.r_2

import X5.p_2

import X8.A_2

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.view.Display

import androidx.fragment.app.u_2

import com.appsflyer.internal.AFa1dSDK
import com.appsflyer.internal.AFd1cSDK
import com.appsflyer.internal.AFe1zSDK
import com.facebook.react.bridge.UIManager
import com.facebook.react.uimanager.b0_2
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.s_2
import com.google.firebase.messaging.v_2
import com.google.firebase.messaging.x_2
import com.my.tracker.obfuscated.o_2
import com.my.tracker.obfuscated.q0_2
import com.pelsalia.MainApplication
import com.pelsalia.ZeusCoreModule

import f6.q_2

import io.sentry.A2_2
import io.sentry.W_2
import io.sentry.android.core.C_2
import io.sentry.android.core.N_2
import io.sentry.o1_2
import io.sentry.v2_2
import io.sentry.y2_2

import java.io.IOException
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * Shared callback implementation; [kind] selects which behaviour applies to [target].
 */
class SwitchingDelegate(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : R6.i,
    P6.l_2,
    W5.d_2,
    w4.j_2,
    g9.c_2,
    X5.c_2,
    AFd1cSDK,
    y7.e_2,
    y7.a_2,
    y7.c_2,
    com.my.tracker.obfuscated.m_2.b_2,
    b0_2,
    o1_2,
    b8.f_2,
    A2_2 {

    /**
     * Ignores event, loadInfo, error and canceled and always yields kind 0, so invoke later copies
     * loadData's a field onto the listener.
     */
    constructor(event: a_2, loadInfo: u6.i, loadData: u6.n_2, error: IOException, canceled: Boolean) : this(0, loadData)

    /**
     * source is dropped; only kind and target are stored.
     */
    constructor(source: Any?, kind: Int, target: Any?) : this(kind, target)

    @Override
    override fun a(list: List<*>?) {
        (target as q0_2).b(list)
    }

    @Override
    override fun a(o: Any?) {
        // Calls f(0L) only when messaging.e.o() holds, subscriber.h.a() is non-null and the
        // subscriber's g flag is false; in every other case nothing happens.
        val messaging = target as FirebaseMessaging
        val subscriber = o as s_2
        if (messaging.e.o() && subscriber.h.a() != null) {
            // g is read while holding the subscriber's own lock, matching how the flag is guarded
            // elsewhere on that object.
            val syncing = synchronized(subscriber) { subscriber.g }
            if (!syncing) {
                subscriber.f(0L)
            }
        }
    }

    @Override
    override fun apply(o: Any?): Any? {
        // Returns the argument itself; an argument that is not a q_2 throws ClassCastException.
        return o as q_2
    }

    fun applyRefreshRate(display: Display?) {
        val helper = target as S6.s_2
        if (display != null) {
            // Stores the frame period in nanoseconds in k and 80 percent of it in l. For a 60 Hz
            // display, k = 1e9 / 60 truncated to 16,666,666 and l = 16,666,666 * 80 / 100 =
            // 13,333,332.
            helper.k = (1.0E9 / display.refreshRate).toLong()
            helper.l = helper.k * 80L / 100L
        } else {
            R6.b_2.M("VideoFrameReleaseHelper", "Unable to query display refresh rate")
            // Long.MIN_VALUE + 1 goes into both fields, the same value that i compares a1()
            // against.
            helper.k = -9223372036854775807L
            helper.l = helper.k
        }
    }

    @Override
    override fun c(timeUs: Long): Long {
        val reader = target as p_2
        // Multiplying before dividing keeps the fraction that dividing timeUs first would drop.
        // With e = 44,100 and timeUs = 500,000 the product gives 22,050, which is then passed to
        // B_2.j with bounds 0 and j - 1.
        return B_2.j(timeUs * reader.e / 1000000L, 0L, reader.j - 1L)
    }

    @Override
    override fun d(o: Any?): Any? {
        return (target as A_2).a(o as X8.B_2)
    }

    @Override
    override fun e(span: y2_2?) {
        val tracer = target as v2_2
        // Notifies q first, whether or not the tracer goes on to finish.
        val listener = tracer.q
        if (listener != null) {
            listener.b(span)
        }
        val config = tracer.f
        val options = tracer.r
        // With options.h set, t() runs unless options.g demands all children first; without h,
        // y(config.b, null) runs only when config.a is true.
        if (options.h != null) {
            if (options.g) {
                // Wait until every child span has finished.
                val listIterator = tracer.c.listIterator()
                while (listIterator.hasNext()) {
                    val child = listIterator.next()
                    // A child counts as done when g is true or b is non-null; the first child that
                    // is neither returns early, so t() is not called on this pass.
                    if (child.g || child.b != null) continue
                    return
                }
            }
            tracer.t()
        } else if (config.a) {
            tracer.y(config.b, null)
        }
    }

    @Override
    override fun i(player: D0_2): MediaMetadataCompat {
        // player is never read; all values come from the target's f and its b. Each string key is
        // written only when a value exists, while DURATION is always written.
        val metadata = (target as T2.d_2).f
        val source = metadata.b
        val mediaMetadata = source.N()?.B
        val builder = c1.d_2(16)
        val artist = metadata.c(null)
        if (artist != null) {
            builder.r("android.media.metadata.ARTIST", artist)
        }
        val title = metadata.g(null)
        if (title != null) {
            builder.r("android.media.metadata.TITLE", title)
            builder.r("android.media.metadata.DISPLAY_TITLE", title)
        }
        mediaMetadata?.D?.let { builder.r("android.media.metadata.DISPLAY_SUBTITLE", it.toString()) }
        mediaMetadata?.E?.let { builder.r("android.media.metadata.DISPLAY_DESCRIPTION", it.toString()) }
        val albumItem = source.N()
        // When the item's B.A is null, the album falls back to the f field of the W2.d_2 reached
        // through nd.a_2.l.
        val album = albumItem?.B?.A?.toString() ?: albumItem?.let { (nd.a_2.l(it).b as W2.d_2?)?.f }
        album?.let { builder.r("android.media.metadata.ALBUM", it) }
        val genre = source.N()?.B?.b0?.toString()
        genre?.let { builder.r("android.media.metadata.GENRE", it) }
        val durationItem = source.N()
        // When Y0() is false and a1() is not Long.MIN_VALUE + 1, a1() is the fallback; otherwise
        // the W2.d_2 h is used, or -1 when there is no item. In both cases metadata.p?.h wins when
        // present.
        val duration = if (!source.Y0() && source.a1() != -9223372036854775807L) {
            metadata.p?.h ?: source.a1()
        } else {
            metadata.p?.h ?: ((durationItem?.let { nd.a_2.l(it).b as W2.d_2? })?.h ?: -1L)
        }
        builder.p("android.media.metadata.DURATION", duration)
        metadata.e()?.let { builder.r("android.media.metadata.ART_URI", it) }
        // The same value returned by r_2.d is stored under both ALBUM_ART and DISPLAY_ICON.
        r_2.d(metadata)?.let {
            builder.o("android.media.metadata.ALBUM_ART", it)
            builder.o("android.media.metadata.DISPLAY_ICON", it)
        }
        val rating = RatingCompat.d(source.N()?.B?.F)
        rating?.let { builder.q("android.media.metadata.RATING", it) }

        // builder.b must hold a Bundle, or this cast throws.
        return MediaMetadataCompat(builder.b as Bundle)
    }

    @Override
    override fun invoke(o: Any?) {
        val listener = o as l_2
        // Kind 0 copies loadData.a into v and kind 1 stores target, possibly null, in n. Every
        // other kind adds counters.g and counters.e onto x and y, so repeated calls accumulate: x
        // = 3 with g = 2 becomes 5.
        when (kind) {
            0 -> {
                listener.v = (target as u6.n_2).a
            }
            1 -> {
                listener.n = target as w0_2?
            }
            else -> {
                val counters = target as U5.d_2
                listener.x += counters.g
                listener.y += counters.e
            }
        }
    }

    @Override
    override fun j(task: y7.h) {
        // Kinds 15 to 17 ignore task; any other kind hands both target and task to o_2.b_2.b.
        when (kind) {
            15 -> v_2.b(target as Intent)
            16 -> (target as x_2).b.d(null)
            // cancel(false) does not interrupt a run already in progress; it only stops one that
            // has not started.
            17 -> (target as ScheduledFuture<*>).cancel(false)
            else -> o_2.b_2.b(target as o_2.c_2, task)
        }
    }

    @Override
    override fun k(scope: W_2) {
        // Only kinds 21 and 24 to 28 have their own branch; every other kind, 22 and 23 included,
        // reaches the replay branch.
        when (kind) {
            21 -> {
                val deviceId = ZeusCoreModule.getDeviceId(target as MainApplication)
                val context = HashMap<String, Any>(1)
                // requireNonNull throws NullPointerException when no device id is returned, and
                // the scope is then left without the context.
                context["deviceId"] = Objects.requireNonNull(deviceId)
                scope.F("zeus", Collections.unmodifiableMap(context))
            }
            24 -> {
                (target as AtomicReference<W_2>).set(scope.c_4())
            }
            25 -> {
                val startTime = (target as N_2).a
                // Only the first session start is recorded; once the value is non-zero, later
                // calls leave it alone. The start Date is cloned before its time is read.
                if (startTime.get() == 0L) {
                    val session = scope.t()
                    if (session != null) {
                        val started = session.a
                        if (started != null) {
                            startTime.set((started.clone() as Date).time)
                        }
                    }
                }
            }
            26 -> {
                val session = scope.t()
                // The flag is only ever set to true here and never cleared.
                if (session != null && session.a != null) {
                    (target as AtomicBoolean).set(true)
                }
            }
            27 -> {
                val handler = target as io.sentry.android.core.internal.gestures.f_2
                scope.J(E8.d_2(handler, 23, scope))
            }
            28 -> {
                scope.y(io.sentry.android.fragment.d_2.b(target as u_2))
            }
            else -> {
                scope.j((target as io.sentry.android.replay.capture.f_2).j())
            }
        }
    }

    @Override
    override fun l(): P6.m_2 {
        return target as P6.W_2
    }

    @Override
    override fun onRemoteConfigUpdateFinished(sdk: AFe1zSDK) {
        AFa1dSDK.b(target as AFa1dSDK, sdk)
    }

    @Override
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        // Walks permissions and grantResults in parallel, so grantResults must be at least as long
        // as permissions; a result of 0 counts as granted, matching
        // PackageManager.PERMISSION_GRANTED.
        val client = target as T8.c_2
        var result = false
        client.F = false
        var resolveRequest = false
        for (index in permissions.indices) {
            val permission = permissions[index]
            val granted = grantResults[index] == 0
            // Answers the stored callback D for origin E once, then clears both so a later result
            // cannot answer it again.
            if (permission == "android.permission.ACCESS_FINE_LOCATION") {
                val callback = client.D
                if (callback != null) {
                    val origin = client.E
                    if (origin != null) {
                        if (granted) {
                            callback.invoke(origin, true, false)
                        } else {
                            callback.invoke(origin, false, false)
                        }
                        client.D = null
                        client.E = null
                    }
                }
            }
            if (permission == "android.permission.RECORD_AUDIO") {
                if (granted) {
                    client.C?.add("android.webkit.resource.AUDIO_CAPTURE")
                }
                // A denial still marks the request for resolution, so it is granted with whatever
                // C holds, possibly no resources.
                resolveRequest = true
            }
            if (permission == "android.permission.CAMERA") {
                if (granted) {
                    client.C?.add("android.webkit.resource.VIDEO_CAPTURE")
                }
                resolveRequest = true
            }
            if (permission == "android.webkit.resource.PROTECTED_MEDIA_ID") {
                if (granted) {
                    client.C?.add("android.webkit.resource.PROTECTED_MEDIA_ID")
                }
                resolveRequest = true
            }
        }
        // B_3 and C are cleared only after grant is called, so a null C leaves B_3 in place.
        if (resolveRequest) {
            val request = client.B_3
            if (request != null) {
                val resources = client.C
                if (resources != null) {
                    request.grant(resources.toTypedArray())
                    client.B_3 = null
                    client.C = null
                }
            }
        }
        // Returns true only when G is empty; otherwise G goes to a and the result stays false.
        val pending = client.G
        if (!pending.isEmpty()) {
            client.a(pending)
        } else {
            result = true
        }
        return result
    }

    @Override
    override fun r(name: String): String? {
        return (target as UIManager).resolveCustomDirectEventName(name)
    }

    @Override
    @Throws(IOException::class)
    override fun s(task: y7.h): Any {
        // Tries registration_id, then unregistered, then error; a null bundle, or one with none of
        // these keys, ends in SERVICE_NOT_AVAILABLE.
        val response = task.i() as Bundle?
        if (response == null) {
            throw IOException("SERVICE_NOT_AVAILABLE")
        }
        val registrationId = response.getString("registration_id")
        if (registrationId != null) {
            return registrationId
        }
        val unregistered = response.getString("unregistered")
        if (unregistered != null) {
            return unregistered
        }
        val error = response.getString("error")
        // RST is checked before the generic error so it is reported as INSTANCE_ID_RESET rather
        // than as the raw text.
        if ("RST" == error) {
            throw IOException("INSTANCE_ID_RESET")
        }
        if (error != null) {
            throw IOException(error)
        }
        C_2.v("FirebaseMessaging", "Unexpected response: $response", Throwable())
        throw IOException("SERVICE_NOT_AVAILABLE")
    }
}
