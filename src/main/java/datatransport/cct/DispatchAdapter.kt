/*
 * Forwards calls from many callback interfaces to one wrapped delegate, and the integer kind picks
 * which branch runs and which type the delegate is cast to. A delegate of the wrong type for its
 * kind fails with a ClassCastException at the cast. One method sends a POST with a gzip-compressed
 * JSON body and turns connection and encoding failures into status codes. Another runs database
 * maintenance on event tables inside transactions. A third computes a text view's on-screen
 * rectangle.
 */
package datatransport.cct

import D5.n_2
import K5.l_2
import L5.h
import P5.B0_2
import P5.B_2
import P5.L_2
import P5.h0_2
import R6.i
import android.graphics.Rect
import android.net.Uri
import android.support.v4.media.session.p_2
import android.util.Log
import android.view.ViewGroup
import android.widget.TextView
import util.text.m_2
import ba.d_2
import ba.k_2
import com.shazam.android.widget.text.reflow.BoundsCalculator
import h3.f_2
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import app.codec.j_2
import r8.e_2

/**
 * Implements several callback interfaces at once; [kind] selects the behaviour and
 * [delegate] holds the wrapped target.
 */
class DispatchAdapter(
    @JvmField val kind: Int,
    @JvmField val delegate: Any?,
) : ea.c_2, ea.b_2, BoundsCalculator, M5.b_2, f_2, ea.a_2, m_2, i {

    /**
     * Invokes the delegate function and casts its result to the type tied to the kind: kind 1
     * gives a Boolean, 18, 19 and 21 give their own types, and any other kind expects a Pair.
     */
    override fun apply_2(o: Any?): Any? = when (kind) {
        1 -> (delegate as Bd.c_2).invoke(o) as Boolean?
        18 -> (delegate as Nd.b_2).invoke(o) as d_2?
        19 -> (delegate as Nd.b_2).invoke(o) as k_2?
        21 -> (delegate as Nd.b_2).invoke(o) as List<*>?
        else -> (delegate as Nd.c_2).invoke(o) as Pair<*, *>?
    }

    /**
     * Matches the incoming key against the Uri held as the delegate by calling key.a(uri).
     */
    override fun apply(o: Any?): Boolean {
        val key = o as c3.a_2
        val uri = delegate as Uri
        return key.a(uri)
    }

    /**
     * Builds the connection, streams the encoded event, then reads the status. It only reads a
     * body for status 200.
     */
    @Throws(IOException::class)
    fun a(request: p_2): C5.b_2 {
        val backend = delegate as C5.c_2
        val tag = "TRuntime.".plus("CctTransportBackend")
        // Level 4 is Log.INFO, so the URL is logged only when that tag is loggable at info level.
        val loggable = Log.isLoggable(tag, 4)
        val url = request.A as URL
        if (loggable) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        val connection: HttpURLConnection
        connection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30000 ms, while the read timeout comes from the
        // backend's g field.
        connection.setConnectTimeout(30000)
        connection.readTimeout = backend.g
        connection.setDoOutput(true)
        // Redirects are not followed here, so 301, 302 and 307 are handed back to the caller with
        // their Location URL.
        connection.setInstanceFollowRedirects(false)
        connection.setRequestMethod("POST")
        connection.setRequestProperty("User-Agent", "datatransport/3.1.8 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        // The key header is added only when the request carries a non-null key.
        val apiKey = request.b as String?
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        // ConnectException and UnknownHostException are subclasses of IOException, so they must be
        // caught before the general IOException clause to give 500 instead of 400.
        try {
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipOutputStream ->
                    val encoderSource = backend.a
                    val event = request.B as D5.i
                    val writer = BufferedWriter(OutputStreamWriter(gzipOutputStream))
                    val config = encoderSource.b as r8.d_2
                    val e2 = e_2(writer, config.a, config.b, config.c, config.d)
                    // Writes the event through the encoder, then flushes, all before the use
                    // blocks close the gzip and connection streams.
                    e2.f(event)
                    e2.h()
                    e2.b.flush()
                }
            }
        } catch (e: ConnectException) {
            j_2.k("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return C5.b_2(500, null, 0L)
        } catch (e2: UnknownHostException) {
            j_2.k("CctTransportBackend", "Couldn't open connection, returning with 500", e2)
            return C5.b_2(500, null, 0L)
        } catch (e3: p8.b_2) {
            j_2.k("CctTransportBackend", "Couldn't encode request, returning with 400", e3)
            return C5.b_2(400, null, 0L)
        } catch (e3: IOException) {
            j_2.k("CctTransportBackend", "Couldn't encode request, returning with 400", e3)
            return C5.b_2(400, null, 0L)
        }
        // Reading the status code completes the request only after the body has been fully written
        // and closed.
        val responseCode = connection.responseCode
        val statusTag = "TRuntime.".plus("CctTransportBackend")
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        j_2.j(connection.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s")
        j_2.j(connection.getHeaderField("Content-Encoding"), "CctTransportBackend", "Content-Encoding: %s")
        // For example, a 307 response returns (307, URL(Location), 0).
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val header = connection.getHeaderField("Location")
            return C5.b_2(responseCode, URL(header), 0L)
        }
        // Any other non-200 code, such as 404, returns (404, null, 0) without reading the body.
        if (responseCode != 200) {
            return C5.b_2(responseCode, null, 0L)
        }
        return connection.inputStream.use { inputStream ->
            val gZIPInputStream: InputStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                GZIPInputStream(inputStream)
            } else {
                inputStream
            }
            gZIPInputStream.use { stream ->
                val jsonObject = n_2.a(BufferedReader(InputStreamReader(stream)))
                // The third result field is the a value parsed from the JSON response.
                C5.b_2(responseCode, null, jsonObject.a)
            }
        }
    }

    /**
     * Kind 2 and kinds 12 and 13 use their own delegate types. Every other kind casts the delegate
     * to Nd.b_2.
     */
    override fun accept(o: Any?) {
        when (kind) {
            2 -> (delegate as Bd.c_2).invoke(o)
            12, 13 -> (delegate as N8.b_2).invoke(o)
            else -> (delegate as Nd.b_2).invoke(o)
        }
    }

    /**
     * Each database branch commits only if it reaches setTransactionSuccessful. When an exception
     * skips that call, endTransaction in the finally block ends the transaction without
     * committing.
     */
    override fun b(): Any? {
        val target = delegate
        return when (kind) {
            6 -> {
                // The delegate must satisfy both casts.
                val store = target as L5.c_2 as h
                // read for its static initialization
                H5.a_2.e
                // The builder's fields are set before the query, and the H1.h callback fills them
                // and the map while rows are read.
                val builder = Z0.h()
                builder.a = null
                builder.b = ArrayList()
                builder.c = null
                builder.d = ""
                val map = HashMap<Any?, Any?>()
                val database = store.c()
                database.beginTransaction()
                val metrics = try {
                    val result = h.u(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ),
                        H1.h(store, map, builder, 4)
                    ) as H5.a_2?
                    database.setTransactionSuccessful()
                    result
                } finally {
                    database.endTransaction()
                }
                metrics
            }
            7 -> {
                val store = target as L5.d_2 as h
                // If store.b.a() returns 1000000 and store.B.d is 600000, events with timestamp_ms
                // below 400000 are affected.
                val cutoff = store.b.a() - store.B.d
                val database = store.c()
                database.beginTransaction()
                val deleted = try {
                    val args = arrayOf(cutoff.toString())
                    val cursor = database.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        args
                    )
                    // Counts per transport_name are reported with MESSAGE_TOO_OLD before the
                    // delete, because the rows are gone afterwards.
                    try {
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transportName = cursor.getString(1)
                            store.m(count, H5.c_2.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        cursor.close()
                    }
                    // Uses the same cutoff argument as the count query, so the rows removed are
                    // the ones just counted. The deleted row count is returned.
                    val result = database.delete("events", "timestamp_ms < ?", args)
                    database.setTransactionSuccessful()
                    result
                } finally {
                    database.endTransaction()
                }
                deleted
            }
            8 -> {
                val store = (target as K5.k_2).i as h
                val database = store.c()
                database.beginTransaction()
                try {
                    // Clearing the dropped-event rows and stamping last_metrics_upload_ms share
                    // one transaction, so both commit together or neither does.
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.b.a())
                        .execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                null
            }
            else -> {
                // Passes each element returned by the store's k call to initializer.c.a with 1 and
                // false. This branch returns null.
                val initializer = target as l_2
                for (context in (initializer.b as h).k(A6.a_2(11)) as Iterable<E5.i>) {
                    initializer.c.a(context, 1, false)
                }
                null
            }
        }
    }

    override fun calculateBounds(view: TextView): Rect {
        val loc = IntArray(2)
        view.getLocationInWindow(loc)
        val l: I9.h = delegate as I9.l_2
        // For the l.b view itself, the left and top come from its layout margins. Any other view
        // uses its location in the window.
        val isTarget = view == l.b
        val target = l.b
        val leftMargin = if (isTarget) {
            ((target as TextView).layoutParams as ViewGroup.MarginLayoutParams).leftMargin
        } else loc[0]
        val topMargin = if (view == target) {
            ((target as TextView).layoutParams as ViewGroup.MarginLayoutParams).topMargin
        } else loc[1]
        // For a non-target view at window position (10, 20) that is 100 by 30, the result is
        // Rect(10, 20, 110, 50).
        return Rect(leftMargin, topMargin, view.width + leftMargin, view.height + topMargin)
    }

    /**
     * Kind 23 returns the delegate itself. Other kinds return the W field of an L_2 delegate.
     */
    override fun get(): Any? = when (kind) {
        23 -> delegate as P5.i?
        else -> (delegate as L_2).W
    }

    override fun invoke(o: Any?) {
        val currentKind = kind
        val listener = o as B0_2
        // The kind picks both the listener method and the delegate's type. Kind 27 passes a nested
        // k0 value instead of the delegate.
        when (currentKind) {
            24 -> listener.D(delegate as h0_2)
            25 -> listener.M(delegate as R5.d_2)
            26 -> listener.F(delegate as D6.c_2)
            27 -> listener.D((delegate as B_2).a.k0)
            else -> listener.d(delegate as k6.c_2)
        }
    }

    /**
     * Runs by calling c() on the delegate.
     */
    override fun run() {
        (delegate as ba.e_2).c()
    }
}
