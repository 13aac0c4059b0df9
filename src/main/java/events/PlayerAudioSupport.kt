/*
 * Keeps untyped fields whose meaning depends on the constructor used. One constructor stores a
 * service context, a listener, a looper handler and SDK-dependent callbacks. Another stores build
 * strings. A third stores an executor, names, a file and a version array. openAssetStream and
 * postResult cast fields to the third layout, and onNewCapabilities casts to the first, so calling
 * them on an instance from another constructor throws ClassCastException.
 */
package events

import android.app.Application
import android.content.Context
import android.content.res.AssetManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.doublesymmetry.trackplayer.service.MusicService
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Serializable
import java.util.concurrent.Executor
import P5.L_2
import R5.H
import R5.K_2
import R6.B_2

/**
 * Holder shared by several components: each constructor fills the fields with its own values
 * (audio capability monitoring, device description or profile writing).
 */
class PlayerAudioSupport {
    @JvmField
    var capabilities: Any? = null

    @JvmField
    val owner: Any?

    @JvmField
    var enabled: Boolean = false

    @JvmField
    val listener: Any?

    @JvmField
    val handler: Any?

    @JvmField
    val deviceCallback: Any?

    @JvmField
    val receiver: Any?

    @JvmField
    var observer: Any? = null

    /**
     * The handler uses the calling thread's looper, or the main looper when the thread has none.
     * deviceCallback and receiver stay null when B_2.a is below 23 and 21 respectively. observer
     * is built only when R5.g_2.a() is true and a settings URI was returned.
     */
    constructor(service: MusicService, listener: Q5.c_2) {
        owner = service.applicationContext
        this.listener = listener
        val looper = Looper.myLooper() ?: Looper.getMainLooper()
        val mainHandler = Handler(looper, null)
        handler = mainHandler
        val sdkInt = B_2.a
        deviceCallback = if (sdkInt >= 23) R5.i(this) else null
        receiver = if (sdkInt >= 21) O6.f_2(1, this) else null
        val externalSurroundSoundUri: Uri? =
            if (R5.g_2.a()) Settings.Global.getUriFor("external_surround_sound_enabled") else null
        observer =
            if (externalSurroundSoundUri != null)
                R5.j_2(this, mainHandler, (owner as Context).contentResolver, externalSurroundSoundUri)
            else null
    }

    /**
     * Reuses the fields as plain strings (manufacturer, model, OS release, brand); capabilities
     * and observer stay null.
     */
    constructor(context: Application, enabled: Boolean) {
        owner = context
        this.enabled = enabled
        listener = Build.MANUFACTURER
        handler = Build.MODEL
        deviceCallback = Build.VERSION.RELEASE
        receiver = Build.BRAND
    }

    /**
     * deviceCallback gets y0.c_2.e for SDK 28 to 30 and y0.c_2.d for 31 to 34. Any other level
     * leaves it null; for example, SDK 27 or 35 gives null.
     */
    constructor(manager: AssetManager, executor: Executor, diagnostics: y0.b_2, name: String, file: File) {
        enabled = false
        owner = executor
        handler = diagnostics
        listener = name
        receiver = file
        val sdkInt = Build.VERSION.SDK_INT
        var version: ByteArray? = null
        if (sdkInt <= 34) {
            when (sdkInt) {
                28, 29, 30 -> version = y0.c_2.e
                31, 32, 33, 34 -> version = y0.c_2.d
            }
        }
        deviceCallback = version
    }

    /** Opens an asset; returns null when it is missing or stored compressed. */
    @Throws(IOException::class)
    fun openAssetStream(manager: AssetManager, path: String): FileInputStream? {
        // Only FileNotFoundException is caught, and other IOExceptions reach the caller. A message
        // containing "compressed" also calls j() on the object stored in handler.
        val stream: FileInputStream? = try {
            manager.openFd(path).createInputStream()
        } catch (e: FileNotFoundException) {
            val message = e.message
            if (message != null && message.contains("compressed")) {
                (handler as y0.b_2).j()
            }
            null
        }
        return stream
    }

    /**
     * Packs this, code and data into an M4.c_2 task and hands it to the executor stored in owner,
     * which decides the thread it runs on.
     */
    fun postResult(code: Int, data: Serializable?) {
        val task = M4.c_2(this, code, data, 4)
        (owner as Executor).execute(task)
    }

    companion object {
        /** Stores new audio capabilities and passes them on to the audio sink when they changed. */
        @JvmStatic
        fun onNewCapabilities(support: PlayerAudioSupport, capabilities: R5.g_2) {
            // Does nothing while disabled or when the capabilities equal the last stored ones, so
            // repeated reports are ignored.
            if (support.enabled && capabilities != support.capabilities) {
                support.capabilities = capabilities
                val sink = (support.listener as Q5.c_2).b as H
                R6.b_2.j(sink.f0 === Looper.myLooper())
                // The sink is updated only when its current value from e() differs. The chain
                // below needs every object to be non-null and selector.f.l0, read under
                // selector.c's lock, to be true.
                if (capabilities != sink.e()) {
                    sink.w = capabilities
                    val rendererHolder = sink.r
                    if (rendererHolder != null) {
                        val renderer: P5.d_2 = rendererHolder.b as K_2
                        val selector: N6.p_2? = synchronized(renderer.a) { renderer.L }
                        if (selector != null) {
                            val invalidate = synchronized(selector.c) { selector.f.l0 }
                            if (invalidate) {
                                val invalidationListener: L_2? = selector.a
                                if (invalidationListener != null) {
                                    invalidationListener.F.d(26)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
