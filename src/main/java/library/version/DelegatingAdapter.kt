/*
 * Routes many unrelated callback interfaces through one class: the primary constructor stores an
 * integer kind and the object those callbacks act on in target. Each override casts target to the
 * type it expects and forwards to it. The secondary constructors fix the kind and build the
 * target, so a caller must use the constructor that matches the callbacks it will invoke; a target
 * of another type makes the cast fail on the first call. Only onFailure, onResponse and onChanged
 * branch on kind. The stream-reading methods share the InputStream in target and consume it in
 * call order.
 */
package library.version

import app.wrapper.BoundsCallback
import app.wrapper.ListLayoutManager
import app.wrapper.ListLayoutParams

import data.ByteReader
import data.EndOfDataException
import data.HttpResponseException

import descriptors.ClassLookup
import descriptors.ResolvedClass

import fragments.ScopedPackageFragment

import loader.LoadCallback
import loader.LoadErrorAction
import loader.Loadable
import loader.Loader

import store.PreferenceStore

import modules.PackageFragmentEntry
import modules.PackageFragmentSource

import http.FallbackExecutor
import http.ResponseFuture
import http.ServerCall
import http.ServerCallback
import http.ServerResponse

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.l_2
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultCallback
import androidx.biometric.B_2
import androidx.biometric.BiometricFragment
import androidx.biometric.BiometricViewModel
import androidx.biometric.FingerprintDialogFragment
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.v_2
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentManagerImpl
import androidx.fragment.app.H
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import appbar.InsetAwareLayout

import callbacks.Resumer

import compat.LegacyInsetsController

import coroutine.Builders
import coroutine.CancellableResumable

import com.android.volley.Response
import com.android.volley.VolleyError
import com.doublesymmetry.trackplayer.service.MusicService

import dash.DashSource

import flags.FlagSet

import flow.DataFlow

import holder.ValueHolder

import imaging.ValueConsumer

import inject.InstanceSource

import io.sentry.android.core.SentryLogcatAdapter

import lookup.FragmentCollector

import media.MediaUtil

import names.ClassIdentifier

import network.RequestFailure

import render.BitmapSink

import resources.Drawables

import result.OutcomeFactory

import scope.TaskScope

import startup.InitTask

import storage.EventSchemaHelper

import suspension.SuspendContext

import timing.TimeOffsetResolver

import transform.UpdateTransform

import java.io.IOException
import java.io.InputStream
import java.util.ConcurrentModificationException
import java.util.Objects
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Carries one of several behaviours selected by [kind]; [target] holds the object
 * the selected behaviour works on.
 */
class DelegatingAdapter(
    val kind: Int,
    IPackageFragmentProvider: Any?
):
    BoundsCallback,
    OnApplyWindowInsetsListener,
    ByteReader,
    Response.ErrorListener,
    ClassLookup,
    InstanceSource,
    ValueConsumer,
    LoadCallback,
    ServerCallback,
    Observer<Any?>,
    ActivityResultCallback<Any?>,
    PreferenceStore
{
    // Mutable and public, so the object a callback acts on can be swapped after construction;
    // every override reads it afresh on each call.
    var target: Any? = IPackageFragmentProvider

    // Passes a null target and ignores flag, so any callback that casts target fails unless target
    // is assigned later.
    constructor(set: Int, flag: Boolean) : this(set, null)

    // Kind 28; target is whatever Builders.start returns for the scope and initializer.
    constructor(coroutineScope: TaskScope, initializer: InitTask) : this(28,
        Builders.start(coroutineScope, initializer, 1)
    )

    // Kind 7: target is the fragment source that findClass searches.
    constructor(packageFragmentProvider: PackageFragmentSource) : this(7, packageFragmentProvider)

    // The target's type depends on test0: 11 gives FlagSet(5), used by setIcon; 17 gives an
    // AtomicInteger starting at 0; 18 gives a SparseIntArray; every other value gives an empty
    // HashSet. test0 is also stored as kind.
    constructor(test0: Int) : this(test0,
        when(test0) {
            11 -> FlagSet(5)
            17 -> AtomicInteger(0)
            18 -> SparseIntArray()
            else -> HashSet<Any?>()
        }
    )

    // Kind 24: on API 30 and above, target is a v_2 built from 19 and the view, with its A field
    // set to the view. Below 30, it is a LegacyInsetsController built from the same arguments.
    constructor(class1: View) : this(24,
        if (Build.VERSION.SDK_INT >= 30) v_2(19, class1).apply { A = class1 }
        else LegacyInsetsController(19, class1)
    )

    // Kind 27: target is the delegate that update and getData forward to.
    constructor(delegate: PreferenceStore) : this(27, delegate)

    // Kind 21: createController throws before the object exists when session is null.
    constructor(service: MusicService?, session: MediaSessionCompat?) : this(21, createController(service, session))

    // Wraps function in an UpdateTransform, lets the delegate store run it, and returns whatever
    // the delegate returns for the suspended call.
    override fun update(function: Function2<Any?, Any?, Any?>, continuation: SuspendContext): Any? {
        val transform = UpdateTransform(function, null)
        return (target as PreferenceStore).update(transform, continuation)
    }

    override fun getData(): DataFlow {
        return (target as PreferenceStore).getData()
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val layout = target as InsetAwareLayout
        // Keeps the insets only when the layout fits system windows and otherwise records null.
        val newInsets: WindowInsetsCompat? = if (layout.fitsSystemWindows) insets else null
        // Objects.equals treats two nulls as equal, so the layout is touched only when the stored
        // value actually changes.
        if (!Objects.equals(layout.lastInsets, newInsets)) {
            layout.lastInsets = newInsets
            // Drawing is enabled only when there is a status bar foreground and a positive top
            // inset, so a zero inset lets the view skip drawing.
            layout.setWillNotDraw(!(layout.statusBarForeground != null && layout.getTopInset() > 0))
            layout.requestLayout()
        }
        // Returns the original insets whether or not they were stored.
        return insets
    }

    override fun onTimeOffsetFailed(mediaPeriodId: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long) {
        val resolver = target as TimeOffsetResolver
        // Reads the shared resolved flag under MediaUtil.timeLock, so the check sees a value set
        // by another thread.
        val resolved = synchronized(MediaUtil.timeLock) {
            MediaUtil.timeResolved
        }
        // While the offset is still unresolved, logs a wrapped error and makes the DASH source
        // reprocess its manifest with true; otherwise it hands control back to the resolver.
        if (!resolved) {
            val error = IOException(ConcurrentModificationException())
            val source = resolver.mediaSource as DashSource
            MediaUtil.logError("DashMediaSource", "Failed to resolve time offset.", error)
            source.processManifest(true)
        } else {
            resolver.onResolved()
        }
    }

    // A failed load takes the same path as an unresolved time offset, and DONT_RETRY stops the
    // loader from trying again.
    override fun onLoadFailure(p0: Loadable, p1: IOException, p2: Int): LoadErrorAction {
        val source = (target as TimeOffsetResolver).mediaSource as DashSource
        MediaUtil.logError("DashMediaSource", "Failed to resolve time offset.", p1)
        source.processManifest(true)
        return Loader.DONT_RETRY
    }

    // Cancelling leaves the source untouched.
    override fun onLoadCanceled(p0: Loadable, p1: Long, p2: Long, p3: Boolean) {
        // no-op
    }

    override fun getChildAt(index: Int): View? {
        return (target as ListLayoutManager).getChildAt(index)
    }

    // Gives the outer left edge: the view's left minus its decoration inset and left margin. For
    // example, left 50, inset 4 and margin 6 give 40.
    override fun getViewMarginLeft(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as ListLayoutParams
        return view.left - (view.layoutParams as ListLayoutParams).decorInsets.left - layoutParams.leftMargin
    }

    // Gives the outer right edge by adding the decoration inset and right margin. For example,
    // right 200, inset 4 and margin 6 give 210.
    override fun getViewMarginRight(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as ListLayoutParams
        return view.right + (view.layoutParams as ListLayoutParams).decorInsets.right + layoutParams.rightMargin
    }

    override fun getIntrinsicHeight(): Int {
        return (target as ListLayoutManager).getPaddingLeft()
    }

    // Layout width minus right padding; for example, 1080 - 32 = 1048.
    override fun getScrollRange(): Int {
        val manager = target as ListLayoutManager
        return manager.layoutWidth - manager.getPaddingRight()
    }

    // Adds ICONS only when selected is true; a false value never removes a flag that is already
    // set.
    fun setIcon(ICONS: Int, selected: Boolean) {
        val flags = target as FlagSet
        if (selected) {
            flags.add(ICONS)
        }
    }

    // Builds a new EventSchemaHelper on every call from the Context held in the ValueHolder
    // target.
    override fun get(): Any {
        val context = (target as ValueHolder).value as Context
        return EventSchemaHelper(EventSchemaHelper.SCHEMA_VERSION, context, "com.google.android.datatransport.events")
    }

    // Kind 19 fails the future exceptionally; any other kind resumes the continuation with a
    // failure outcome carrying t.
    override fun onFailure(call: ServerCall, t: Throwable) {
        when(kind) {
            19 -> (target as ResponseFuture<Any?>).completeExceptionally(t)
            else -> (target as CancellableResumable).resumeWith(OutcomeFactory.failure(t))
        }
    }

    // Both branches use the raw response's success flag. A success delivers the body; anything
    // else delivers an HttpResponseException wrapping the response. Kind 19 delivers to a future,
    // every other kind to a continuation.
    override fun onResponse(call: ServerCall, response: ServerResponse) {
        when(kind) {
            19 -> {
                val successful = response.raw.isSuccessful()
                val future: CompletableFuture<Any?> = target as ResponseFuture<Any?>
                if (successful) {
                    future.complete(response.body)
                } else {
                    future.completeExceptionally(HttpResponseException(response))
                }
            }
            else -> {
                val successful = response.raw.isSuccessful()
                val continuation = target as CancellableResumable
                if (successful) {
                    continuation.resumeWith(response.body)
                } else {
                    continuation.resumeWith(OutcomeFactory.failure(HttpResponseException(response)))
                }
            }
        }
    }

    override fun onChanged(value: Any?) {
        // Kind 22 reacts to Boolean changes for a BiometricFragment; every other kind treats the
        // value as an Int state for a FingerprintDialogFragment.
        when(kind) {
            22 -> {
                // A false value does nothing.
                if (value as Boolean) {
                    val fragment = target as BiometricFragment
                    if (fragment.R()) {
                        fragment.W(fragment.m(2131886266))
                    }
                    val viewModel = fragment.v0
                    // Only when the client is awaiting a result is the failure run, on the view
                    // model's executor if it has one and otherwise on a FallbackExecutor; in the
                    // other case it is only logged.
                    if (!viewModel.n) {
                        SentryLogcatAdapter.u("BiometricFragment", "Failure not sent to client. Client is not awaiting a result.")
                    } else {
                        val executor = viewModel.d
                        (executor ?: FallbackExecutor(2)).execute(androidx.biometric.g_2(fragment, 0))
                    }
                    // Creates the LiveData lazily, then sets it back to false.
                    val failureViewModel = fragment.v0
                    if (failureViewModel.u == null) {
                        failureViewModel.u = MutableLiveData<Boolean>()
                    }
                    BiometricViewModel.i(failureViewModel.u, false)
                }
            }
            else -> {
                val state = value as Int
                val fragment = target as FingerprintDialogFragment
                val handler = fragment.K0
                val resetTask = fragment.L0
                // Cancels the pending reset first, so only the reset posted at the end of this
                // call can run.
                handler.removeCallbacks(resetTask)
                // The icon work runs only when the image view P0 exists; the text colour is still
                // updated without it.
                if (fragment.P0 != null) {
                    val previousState = fragment.M0.y
                    val context = fragment.j()
                    var drawable: Drawable? = null
                    if (context == null) {
                        SentryLogcatAdapter.u("FingerprintFragment", "Unable to get asset. Context is null.")
                    } else {
                        // Chooses the icon from the previous and new state. The transitions 0 to
                        // 1, 2 to 1 and 1 to 3 use the first resource, and 1 to 2 uses the second.
                        // Any other pair, or a null context, yields no drawable, which leaves both
                        // the icon and the stored state unchanged.
                        var resId = 2131230962
                        if (previousState != 0 || state != 1) {
                            if (previousState == 1 && state == 2) {
                                resId = 2131230961
                                drawable = Drawables.get(context, resId)
                            } else if (previousState == 2 && state == 1 || previousState == 1 && state == 3) {
                                drawable = Drawables.get(context, resId)
                            }
                        } else {
                            drawable = Drawables.get(context, resId)
                        }
                    }
                    if (drawable != null) {
                        fragment.P0.setImageDrawable(drawable)
                        if ((previousState != 0 || state != 1) && (previousState == 1 && state == 2 || previousState == 2 && state == 1)) {
                            // Only the 1 to 2 and 2 to 1 transitions pass the drawable to B_2.a.
                            B_2.a(drawable)
                        }
                        // The state is recorded only after a drawable was shown, so the next
                        // change is compared against the last displayed state.
                        fragment.M0.y = state
                    }
                }
                val textView = fragment.Q0
                if (textView != null) {
                    // State 2 selects colour N0; every other state selects O0.
                    textView.setTextColor(if (state == 2) fragment.N0 else fragment.O0)
                }
                // Re-posts the reset task 2000 ms later, so the reset runs two seconds after the
                // latest change.
                handler.postDelayed(resetTask, 2000L)
            }
        }
    }

    override fun onErrorResponse(error: VolleyError) {
        // Resumes the Resumer target with a failure that wraps the Volley error in RequestFailure.
        val failure = OutcomeFactory.failure(RequestFailure(error))
        (target as Resumer).resumeWith(failure)
    }

    // Searches the fragments collected for the class id's package, in order, and returns the first
    // hit from a ScopedPackageFragment. Other fragment types are passed over, and null means
    // nothing matched.
    override fun findClass(classId: ClassIdentifier): ResolvedClass? {
        val packageFqName = classId.packageFqName
        for (fragment in FragmentCollector.collect(target as PackageFragmentSource, packageFqName) as ArrayList<PackageFragmentEntry>) {
            if (fragment is ScopedPackageFragment) {
                val found = fragment.lookup.findClass(classId)
                if (found != null) {
                    return found
                }
            }
        }
        return null
    }

    @Throws(IOException::class)
    override fun skipBytes(n: Long): Long {
        // Returns the number of bytes actually skipped: 0 for negative n, and fewer than n only
        // when the stream ends.
        if (n < 0L) {
            return 0L
        }
        var remaining = n
        while (remaining > 0L) {
            val stream = target as InputStream
            val skipped = stream.skip(remaining)
            if (skipped > 0L) {
                remaining -= skipped
                continue
            }
            // skip() made no progress: probe for end of stream with a single read
            if (stream.read() == -1) {
                break
            }
            // The byte consumed by read counts as one skipped byte. For example, with n 10, skip
            // returning 6 and then 0, followed by a successful read, remaining becomes 3.
            remaining -= 1L
        }
        return n - remaining
    }

    @Throws(IOException::class)
    override fun readFully(length: Int, buffer: ByteArray): Int {
        // Reads until length bytes are in buffer or the stream ends, and returns the count. A
        // length of 0 returns 0 without reading, and EndOfDataException is thrown only when the
        // stream ends before any byte was read.
        var total = 0
        var count = 0
        while (total < length) {
            count = (target as InputStream).read(buffer, total, length - total)
            if (count == -1) {
                break
            }
            total += count
        }
        if (total == 0 && count == -1) {
            throw EndOfDataException()
        }
        return total
    }

    @Throws(IOException::class)
    override fun readUnsignedShort(): Int {
        // Big-endian: the first byte read becomes the high eight bits, so bytes 0x12 then 0x34
        // give 0x1234.
        return (readShort().toInt() shl 8) or readShort().toInt()
    }

    @Throws(IOException::class)
    override fun readShort(): Short {
        // Returns one byte as 0 to 255 in a Short, and throws EndOfDataException at end of stream
        // instead of returning -1.
        val read = (target as InputStream).read()
        if (read == -1) {
            throw EndOfDataException()
        }
        return read.toShort()
    }

    override fun onActivityResult(result: Any?) {
        // Converts the permission-to-grant map into parallel arrays, with granted as 0 and denied
        // as -1, and delivers them to the fragment whose request is first in the manager's queue.
        val map = result as Map<*, *>
        val permissions = (map.keys as Set<String>).toTypedArray()
        val grants = ArrayList(map.values)
        val grantResults = IntArray(grants.size)
        for (i in grants.indices) {
            grantResults[i] = if (grants[i] as Boolean) 0 else -1
        }
        val manager: FragmentManager = target as FragmentManagerImpl
        // pollFirst removes the pending request even when its fragment can no longer be found, so
        // each result consumes one queued request.
        val info = manager.F.pollFirst() as H?
        if (info == null) {
            SentryLogcatAdapter.u("FragmentManager", "No permissions were requested for $this")
        } else {
            val who = info.a
            val fragment = manager.c.d(who)
            if (fragment == null) {
                SentryLogcatAdapter.u("FragmentManager", "Permission request result delivered for unknown Fragment $who")
            } else {
                fragment.onRequestPermissionsResult(info.b, permissions, grantResults)
            }
        }
    }

    override fun consumeBitmap(value: Any?) {
        val bitmap = value as Bitmap
        try {
            (target as BitmapSink).accept(bitmap)
        } finally {
            // Recycles the bitmap even when accept throws, so the sink must finish with it during
            // accept.
            bitmap.recycle()
        }
    }

    companion object {
        /**
         * Volatile, so a write from one thread is seen by readers on other threads.
         */
        @Volatile
        @JvmField
        var instance: DelegatingAdapter? = null

        /**
         * Throws IllegalArgumentException for a null session before touching service. The token
         * comes from the session's A field; API 29 and above use g_2, older levels f_2.
         */
        private fun createController(service: MusicService?, session: MediaSessionCompat?): Any {
            ConcurrentHashMap<Any, Any>()
            if (session == null) {
                throw IllegalArgumentException("session must not be null")
            }
            val token: MediaSessionCompat.Token = (session.A as l_2).b
            return if (Build.VERSION.SDK_INT >= 29) {
                android.support.v4.media.session.g_2(service, token)
            } else {
                android.support.v4.media.session.f_2(service, token)
            }
        }
    }
}
