/*
 * Acts as an ExoMediaDrm that performs no DRM work, and also serves as several other callbacks and
 * holds HTTP and class-loading helpers. Its key, provisioning and crypto methods throw
 * IllegalStateException, openSession throws MediaDrmException, and closeSession, release and
 * setOnEventListener do nothing. The HTTP path starts at executeRequest, which opens an
 * HttpURLConnection and hands it to setConnectionParametersForRequest and addBody for the method
 * and body. It then wraps the reply, with headers from convertHeaders, in an HttpResponse. The
 * other callbacks log install results, diagnostics and leaked references, read a zone offset from
 * a temporal value, and feed a ByteBuffer to media readers.
 */
package app.drm

import android.media.MediaDrmException
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.util.Log

import collections.EmptyList

import com.android.volley.Header
import com.android.volley.Request
import com.android.volley.toolbox.HttpResponse
import com.android.volley.toolbox.d_2
import com.facebook.react.uimanager.F_2
import com.facebook.soloader.SoLoader
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.k_2

import crypto.MediaCrypto

import events.Event

import filters.EventFilter

import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.SentryOptions

import listeners.EventListener

import logging.Logger

import media.ByteBufferDataSource
import media.MediaDrmCallback

import mediadrm.ExoMediaDrm
import mediadrm.KeyRequest
import mediadrm.ProvisionRequest

import profile.DiagnosticsCallback

import references.CloseableReference
import references.LeakHandler
import references.SharedReference

import storage.StorageManager

import temporal.ChronoField
import temporal.TemporalAccessor
import temporal.TemporalQuery

import time.ZoneOffset

import java.io.DataOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer

import java.util.concurrent.ConcurrentHashMap

class DummyMediaDrm() : MediaDrmCallback, ExoMediaDrm, TemporalQuery, ObjectConstructor<Any>, LeakHandler,
    EventFilter, DiagnosticsCallback {

    constructor(storageManager: StorageManager, samWithReceiverResolvers: EmptyList) : this() {
        val name = StorageManager.NAME
        // The map is created but not kept
        ConcurrentHashMap<Any, Any>(3, 1.0f, 2)
    }

    companion object {
        @JvmStatic
        fun isClassAvailable(className: String?, logger: ILogger?): Boolean {
            // Returns true only when Class.forName succeeded. Every failure is logged rather than
            // thrown.
            return loadClass(className, logger) != null
        }

        @JvmStatic
        fun loadClass(className: String?, logger: ILogger?): Class<*>? {
            // Class.forName also initializes the class, so an error in a static initializer lands
            // in the Throwable branch. A null name throws NullPointerException and is caught there
            // as well. A missing class is logged at INFO, other failures at ERROR with the
            // exception, and nothing is logged when logger is null.
            try {
                return Class.forName(className)
            } catch (e: ClassNotFoundException) {
                logger?.log(SentryLevel.INFO, "Class not available: $className")
            } catch (e: UnsatisfiedLinkError) {
                logger?.log(SentryLevel.ERROR, "Failed to load (UnsatisfiedLinkError) $className", e)
            } catch (e: Throwable) {
                logger?.log(SentryLevel.ERROR, "Failed to initialize $className", e)
            }
            return null
        }

        @JvmStatic
        @Throws(IOException::class)
        fun setConnectionParametersForRequest(connection: HttpURLConnection, request: Request<*>) {
            // For DEPRECATED_GET_OR_POST with a null postBody, no method is set, so
            // HttpURLConnection keeps its default GET. POST, PUT and PATCH always set the method
            // but write a body only when it is non-null. Any other method value throws
            // IllegalStateException.
            when (request.method) {
                Request.Method.DEPRECATED_GET_OR_POST -> {
                    val postBody = request.postBody
                    if (postBody != null) {
                        connection.requestMethod = "POST"
                        addBody(connection, request, postBody)
                    }
                }
                Request.Method.GET -> connection.requestMethod = "GET"
                Request.Method.POST -> {
                    connection.requestMethod = "POST"
                    val body = request.body
                    if (body != null) {
                        addBody(connection, request, body)
                    }
                }
                Request.Method.PUT -> {
                    connection.requestMethod = "PUT"
                    val body = request.body
                    if (body != null) {
                        addBody(connection, request, body)
                    }
                }
                Request.Method.DELETE -> connection.requestMethod = "DELETE"
                Request.Method.HEAD -> connection.requestMethod = "HEAD"
                Request.Method.OPTIONS -> connection.requestMethod = "OPTIONS"
                Request.Method.TRACE -> connection.requestMethod = "TRACE"
                Request.Method.PATCH -> {
                    connection.requestMethod = "PATCH"
                    val body = request.body
                    if (body != null) {
                        addBody(connection, request, body)
                    }
                }
                else -> throw IllegalStateException("Unknown method type.")
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun addBody(connection: HttpURLConnection, request: Request<*>, body: ByteArray) {
            // doOutput must be true before outputStream is requested. executeRequest applies the
            // headers before this runs, so a caller-supplied Content-Type is kept and
            // bodyContentType fills in only when none was given.
            connection.doOutput = true
            if (!connection.requestProperties.containsKey("Content-Type")) {
                connection.setRequestProperty("Content-Type", request.bodyContentType)
            }
            val stream: OutputStream = DataOutputStream(connection.outputStream)
            stream.write(body)
            stream.close()
        }

        @JvmStatic
        fun convertHeaders(map: Map<String?, List<String>>): ArrayList<Header> {
            // HttpURLConnection reports the status line under a null key, which is skipped here.
            // Each value becomes its own Header, so a key with two values yields two entries.
            // map.size is only the starting capacity.
            val list = ArrayList<Header>(map.size)
            for ((key, values) in map) {
                if (key != null) {
                    for (value in values) {
                        list.add(Header(key, value))
                    }
                }
            }
            return list
        }

        @JvmStatic
        fun isClassAvailableWithOptions(options: SentryOptions?, className: String?): Boolean {
            // With null options the logger is null, so a failed lookup returns false silently.
            return isClassAvailable(className, options?.logger)
        }
    }

    @Synchronized
    fun loadLibraries() {
        // A failure to load the first library propagates. An UnsatisfiedLinkError for "appmodules"
        // is swallowed, so that library is optional.
        SoLoader.loadLibrary("react_newarchdefaults")
        try {
            SoLoader.loadLibrary("appmodules")
        } catch (e: UnsatisfiedLinkError) {
        }
    }

    override fun construct(): Any {
        return k_2()
    }

    override fun acquire() {}

    override fun queryKeyStatus(sessionId: ByteArray?): Map<String, String> {
        throw IllegalStateException()
    }

    override fun onResultReceived(code: Int, data: Serializable?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6 to 8 go to the error logger with data cast to Throwable, so data must be null or
        // a Throwable for them. For example, code 7 logs "RESULT_IO_EXCEPTION" with that
        // throwable. Unlisted codes such as 9 log an empty message at debug level.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            // Codes 6 to 8 carry the error as their data
            io.sentry.android.core.C_2.h("ProfileInstaller", message, data as Throwable?)
        }
    }

    override fun getProvisionRequest(): ProvisionRequest {
        throw IllegalStateException()
    }

    override fun createMediaCrypto(sessionId: ByteArray?): MediaCrypto {
        throw IllegalStateException()
    }

    @Throws(MediaDrmException::class)
    override fun openSession(): ByteArray {
        // This is the only method here that throws the checked MediaDrmException, so session
        // opening fails as a DRM error that callers can catch.
        throw MediaDrmException("Attempting to open a session using a dummy ExoMediaDrm.")
    }

    override fun getMediaCryptoRequiresSecureDecoder(sessionId: ByteArray?, mimeType: String?): Boolean {
        throw IllegalStateException()
    }

    override fun restoreKeys(sessionId: ByteArray?, keySetId: ByteArray?) {
        throw IllegalStateException()
    }

    override fun closeSession(sessionId: ByteArray?) {}

    override fun onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    @Throws(IOException::class)
    override fun initializeExtractor(extractor: MediaExtractor, data: Any?) {
        // data must be a non-null ByteBuffer, or the cast throws ClassCastException or
        // NullPointerException. initializeRetriever below has the same requirement.
        val buffer = data as ByteBuffer
        extractor.setDataSource(ByteBufferDataSource(buffer))
    }

    override fun queryFrom(temporal: TemporalAccessor): Any? {
        val field = ChronoField.OFFSET_SECONDS
        // Yields null for temporals without OFFSET_SECONDS. Otherwise it builds an offset from the
        // field, for example 3600 total seconds.
        return if (temporal.isSupported(field)) ZoneOffset.ofTotalSeconds(temporal.get(field)) else null
    }

    override fun setOnEventListener(listener: EventListener?) {}

    override fun provideKeyResponse(scope: ByteArray?, response: ByteArray?): ByteArray? {
        throw IllegalStateException()
    }

    override fun provideProvisionResponse(response: ByteArray?) {
        throw IllegalStateException()
    }

    override fun reportLeak(reference: SharedReference, stacktrace: Throwable?) {
        val value = reference.get()
        // The value may already be null, which logs the type as null. The two identity hashes
        // print in hex through %x, so 255 appears as ff.
        val args = arrayOf<Any?>(
            System.identityHashCode(this), System.identityHashCode(reference),
            value?.javaClass?.name
        )
        Logger.warn(CloseableReference::class.java, "Finalized without closing: %x %x (type = %s)", *args)
    }

    override fun getKeyRequest(
        scope: ByteArray?,
        schemeDatas: List<*>?,
        keyType: Int,
        optionalParameters: HashMap<String, String>?
    ): KeyRequest {
        throw IllegalStateException()
    }

    override fun getCryptoType(): Int {
        return 1
    }

    override fun release() {}

    override fun test(event: Event): Boolean {
        return F_2.g(event) < 1
    }

    override fun initializeRetriever(retriever: MediaMetadataRetriever, data: Any?) {
        val buffer = data as ByteBuffer
        retriever.setDataSource(ByteBufferDataSource(buffer))
    }

    @Throws(IOException::class)
    fun executeRequest(request: Request<*>, additionalHeaders: Map<String, String>): HttpResponse {
        val url = request.url
        // additionalHeaders go in first and request.headers are put over them, so on a shared key
        // such as Accept the request's own value wins.
        val headers = HashMap<String, String>()
        headers.putAll(additionalHeaders)
        headers.putAll(request.headers)
        val parsedUrl = URL(url)
        val connection = parsedUrl.openConnection() as HttpURLConnection
        // Redirect handling follows the JVM-wide HttpURLConnection default. One timeout value
        // covers both connect and read, and 0 means waiting without limit.
        connection.instanceFollowRedirects = HttpURLConnection.getFollowRedirects()
        val timeoutMs = request.timeoutMs
        connection.connectTimeout = timeoutMs
        connection.readTimeout = timeoutMs
        // Set once the response body stream takes over the connection
        var keepConnectionOpen = false
        connection.useCaches = false
        connection.doInput = true
        "https" == parsedUrl.protocol
        val response: HttpResponse = try {
            for (name in headers.keys) {
                connection.setRequestProperty(name, headers[name])
            }
            // Headers are applied before the method and body, so addBody can see any Content-Type
            // already set.
            setConnectionParametersForRequest(connection, request)
            val responseCode = connection.responseCode
            // HttpURLConnection reports -1 when the reply is not valid HTTP.
            if (responseCode == -1) {
                throw IOException("Could not retrieve response code from HttpUrlConnection.")
            }
            // A body is expected unless the request is HEAD or the code is 1xx, 204 or 304. For
            // example, GET with 200 takes this branch, while 101 or 304 falls through to the empty
            // response below.
            if (request.method != Request.Method.HEAD && (100 > responseCode || responseCode >= 200) &&
                responseCode != 204 && responseCode != 304
            ) {
                keepConnectionOpen = true
                // Returning from inside try skips the disconnect after the block. The stream built
                // by d_2 keeps the connection open for reading the body.
                return HttpResponse(
                    responseCode, convertHeaders(connection.headerFields),
                    connection.contentLength, d_2(connection)
                )
            }
            // Responses without a body get length -1 and no content. The disconnect after the try
            // then closes them.
            HttpResponse(responseCode, convertHeaders(connection.headerFields), -1, null)
        } catch (e: Throwable) {
            // On failure, the connection is closed unless the flag was already set, and the
            // original exception is rethrown unchanged.
            if (!keepConnectionOpen) {
                connection.disconnect()
            }
            throw e
        }
        connection.disconnect()
        return response
    }
}
