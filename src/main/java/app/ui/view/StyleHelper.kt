/*
 * Gathers unrelated helpers behind one lazily created singleton that implements many interfaces.
 * Several overrides do nothing or return fixed values. The others compare local and remote
 * versions, rename an event property, or look up a view and wait for its image. The companion
 * holds stateless utilities: child lookup through a remapped index, deletion of emoji spans around
 * the caret with two surrogate-aware scanners, the image-fit check used by loadViewImage, and
 * border style parsing.
 */
package app.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.text.Editable
import android.text.Selection
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.s_2
import androidx.emoji2.text.r_2
import app.statistevents.AnalyticsEvent
import app.drawables.PendingDrawable
import app.filter.EventFilter
import app.imaging.BitmapTarget
import app.input.EditBatch
import app.layout.IndexedViewGroup
import app.loading.LoadOrigin
import app.modules.VersionPolicy
import app.modules.VersionSource
import app.predraw.ImageReadyCheck
import screens.ScreenController
import app.style.BorderStyle
import app.tasks.TaskRunnable
import app.timing.Clock
import app.transform.EventTransformer
import app.tree.Node
import app.tree.NodeVisitor
import app.tree.VisitResult
import app.versions.VersionSelection
import app.views.ViewFinder
import com.google.gson.internal.l_2
import io.sentry.hints.h
import java.util.TreeMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import kotlin.math.min

class StyleHelper : ViewLookup, BitmapTarget, Clock, NodeVisitor, l_2, h, VersionPolicy, EventTransformer, EventFilter {
    override fun onReset() {

    }

    /**
     * Uses the platform clock that counts from boot, including deep sleep, so its values keep
     * increasing even when the wall clock is changed.
     */
    override fun elapsedRealtime(): Long {
        return SystemClock.elapsedRealtime()
    }

    override fun resolveResource(context: Context, name: String, source: VersionSource): VersionSelection {
        val result = VersionSelection()
        result.localVersion = source.localVersion(context, name)
        // The remote lookup is called with true only when there is no local version (0), and with
        // false otherwise.
        val remote = if (result.localVersion != 0)
             source.remoteVersion(context, name, false).also { result.remoteVersion = it }
        else
            source.remoteVersion(context, name, true).also { result.remoteVersion = it }

        // 0 when both versions are zero, otherwise -1 if the local one is at least the remote one, else 1.
        if (result.localVersion != 0 || remote != 0) {
            // For example, local 3 and remote 5 select 1; local 5 and remote 5 select -1; local 0
            // and remote 2 select 1.
            if (result.localVersion < remote) {
                result.selection = 1
            } else {
                result.selection = -1
            }
        } else {
            result.selection = 0
        }
        return result
    }

    // Resumes with the view found for the key; image views whose drawable does not fit yet are awaited.
    suspend fun loadViewImage(screen: ScreenController, key: String): Any? = suspendCoroutine { continuation ->
        val view: View? = ViewFinder.findView(screen.view, key)
        // A key that matches no view resumes with null.
        if (view == null) {
            continuation.resume(null)
            return@suspendCoroutine
        }
        if (view is ImageView) {
            val imageView: ImageView = view
            // A view whose drawable is too small gets an ImageReadyCheck that holds the
            // continuation, and this block returns without resuming it. Each path here resumes or
            // hands off exactly once, because a second resume of the continuation throws.
            if (!isImageFitting(imageView)) {
                ImageReadyCheck(imageView, this, imageView, continuation).let { s_2.a(imageView, it) }
                return@suspendCoroutine
            }
            // A PendingDrawable always counts as fitting, so it passes the check above and is
            // handled here. The continuation is passed to a TaskRunnable that is posted to the
            // view's queue, so it runs later on the UI thread.
            if (imageView.drawable is PendingDrawable) {
                imageView.post(TaskRunnable(continuation, 3, imageView))
                return@suspendCoroutine
            }
            continuation.resume(imageView)
            return@suspendCoroutine
        }
        continuation.resume(view)
    }

    // Moves the "project" property to "_project".
    override fun renameProjectKey(event: AnalyticsEvent): AnalyticsEvent {
        // Copying into a new LinkedHashMap leaves the original event's properties untouched and
        // keeps their order. "_project" is always written, even as null when there was no
        // "project" key, and it replaces any existing "_project" value.
        val map: MutableMap<String, Any?> = LinkedHashMap(event.properties)
        map.put("_project", map.remove("project"))
        return AnalyticsEvent(event.name, event.items, map)
    }

    override fun onBitmapLoaded(bitmap: Bitmap, origin: LoadOrigin) {

    }

    /**
     * Returns a new, empty TreeMap on every call.
     */
    override fun G(): Any {
        return TreeMap<Any, Any>()
    }

    override fun visit(node: Node): VisitResult {
        // Double dispatch: the node calls back into this visitor. The cast throws
        // ClassCastException if accept returns anything other than a VisitResult.
        return node.accept(this) as VisitResult
    }

    /**
     * Rejects every event.
     */
    override fun acceptsEvent(event: AnalyticsEvent): Boolean {
        return false
    }

    companion object {

        @Volatile private var instance: StyleHelper? = null

        fun getInstance(): StyleHelper {
            return instance ?: synchronized(this) {
                instance ?: StyleHelper().also { instance = it }
            }
        }

        /**
         * An IndexedViewGroup maps the requested index to its own child position first. The !!
         * throws if no child exists at the mapped position.
         */
        fun getChildAtIndex(parent: ViewGroup, i: Int): View {
            return if (parent is IndexedViewGroup) {
                parent.getChildAt(parent.mapChildIndex(i))!!
            } else {
                parent.getChildAt(i)
            }
        }

        /**
         * Deletes text around a collapsed caret and widens the range to cover every overlapping
         * r_2 span. It returns false, without changing anything, on a null editable, negative
         * lengths, a missing or non-empty selection, a failed scan, or no span in range. The local
         * length actually holds the end offset of the range.
         */
        fun deleteEmojiSpans(
            batch: EditBatch,
            editable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            inCodePoints: Boolean
        ): Boolean {
            var selectionStart: Int
            var length: Int
            if (editable == null) {
                return false
            }
            if (beforeLength < 0 || afterLength < 0) {
                return false
            }
            val caretStart: Int = Selection.getSelectionStart(editable)
            val selectionEnd: Int = Selection.getSelectionEnd(editable)
            // Only a plain caret (start equal to end) is handled; a real selection is left alone.
            if (caretStart == -1 || selectionEnd == -1 || caretStart != selectionEnd) {
                return false
            }
            if (inCodePoints) {
                // In code-point mode, a surrogate pair counts as one unit. An unpaired surrogate
                // makes the scan return -1, which aborts the deletion.
                selectionStart =
                    scanBack(editable, caretStart, max(beforeLength.toDouble(), 0.0).toInt())
                length =
                    scanForward(editable, selectionEnd, max(afterLength.toDouble(), 0.0).toInt())
                if (selectionStart == -1 || length == -1) {
                    return false
                }
            } else {
                // In char mode the range is simply clamped to the text. For example, caret 5 with
                // before 2 and after 1 gives 3..6.
                selectionStart = max(
                    (caretStart - beforeLength).toDouble(),
                    0.0
                ).toInt()
                length = min(
                    (selectionEnd + afterLength).toDouble(),
                    editable.length.toDouble()
                ).toInt()
            }
            val spans: Array<r_2?> =
                editable.getSpans(selectionStart, length, r_2::class.java)
            if (spans == null || spans.size < 1) {
                return false
            }
            // Each span pulls the range outward. Continuing the example, a span covering 2..4
            // moves the start to 2, so 2..6 is deleted.
            for (span in spans) {
                val spanStart: Int = editable.getSpanStart(span)
                val spanEnd: Int = editable.getSpanEnd(span)
                selectionStart = min(spanStart.toDouble(), selectionStart.toDouble()).toInt()
                length = max(spanEnd.toDouble(), length.toDouble()).toInt()
            }
            // Clamping again keeps the delete inside 0..length, even if a span lies partly outside
            // the range found so far.
            val max: Int = max(selectionStart.toDouble(), 0.0).toInt()
            val min: Int = min(length.toDouble(), editable.length.toDouble()).toInt()
            // Wrapping the delete in a batch edit reports it as one change.
            batch.beginBatchEdit()
            editable.delete(max, min)
            batch.endBatchEdit()
            return true
        }

        // Walks back over the given number of code points; -1 on an unpaired surrogate or bad input.
        private fun scanBack(editable: Editable, from: Int, count: Int): Int {
            var codePointBefore: Int
            if (from < 0 || editable.length < from || count < 0) {
                return -1
            }
            var index: Int = from
            var remaining: Int = count
            var pendingSurrogate = false
            // Steps back one char at a time; a low surrogate must be followed, going backwards, by
            // a high one. Example: for the text a, high, low, scanning from 3 over 1 code point
            // reads the low surrogate at 2 and the high surrogate at 1, and returns 1.
            while (remaining != 0) {
                index--
                if (index < 0) {
                    // Running past the start returns 0 instead of failing, unless it stops inside
                    // a pair.
                    return if (pendingSurrogate) {
                        -1
                    } else {
                        0
                    }
                }
                codePointBefore = editable[index].code
                if (!pendingSurrogate) {
                    if (Character.isSurrogate(codePointBefore.toChar()).not()) {
                        remaining--
                    } else if (Character.isHighSurrogate(codePointBefore.toChar())) {
                        return -1
                    } else {
                        pendingSurrogate = true
                    }
                } else if (!Character.isHighSurrogate(
                        codePointBefore.toChar()
                    )
                ) {
                    return -1
                } else {
                    remaining--
                    pendingSurrogate = false
                }
            }
            return index
        }

        // Walks forward over the given number of code points; -1 on an unpaired surrogate or bad input.
        private fun scanForward(editable: Editable, from: Int, count: Int): Int {
            var index: Int = from
            val length: Int = editable.length
            if (index < 0 || length < index || count < 0) {
                return -1
            }
            var remaining: Int = count
            var pendingSurrogate = false
            // Mirrors scanBack. On the same text, scanning from 1 over 1 code point reads the high
            // surrogate at 1 and the low surrogate at 2, and returns 3. Running past the end
            // returns the length unless it stops inside a pair.
            while (remaining != 0) {
                if (index >= length) {
                    return if (pendingSurrogate) {
                        -1
                    } else {
                        length
                    }
                }
                val codePointAt: Int = editable[index].code
                if (pendingSurrogate) {
                    if (!Character.isLowSurrogate(codePointAt.toChar())) {
                        return -1
                    }
                    remaining--
                    index++
                    pendingSurrogate = false
                } else if (!Character.isSurrogate(
                        codePointAt.toChar()
                    )
                ) {
                    remaining--
                    index++
                } else if (Character.isLowSurrogate(codePointAt.toChar())) {
                    return -1
                } else {
                    index++
                    pendingSurrogate = true
                }
            }
            return index
        }

        /**
         * True for a PendingDrawable. False with no drawable or with an unknown intrinsic size
         * (-1). Otherwise true only if the view is at least as large as the drawable on both axes.
         * For example, a 200×100 view with a 100×100 drawable gives ratios 2 and 1 and passes; a
         * 100×120 drawable gives a height ratio near 0.83 and fails.
         */
        fun isImageFitting(
            imageView: ImageView
        ): Boolean {
            return if (imageView.drawable is PendingDrawable) {
                true
            } else {
                (imageView.drawable ?: return false).let { drawable ->
                    if (drawable.intrinsicWidth == -1 || drawable.intrinsicHeight == -1) {
                        return false
                    }
                    val f = imageView.width / drawable.intrinsicWidth.toFloat()
                    val f2 = imageView.height / drawable.intrinsicHeight.toFloat()
                    f >= 1.0f && f2 >= 1.0f
                }
            }
        }

        /**
         * Matching ignores case because the input is lowercased, so "Dashed" gives DASHED. Any
         * other value, such as "double", gives null.
         */
        fun parseBorderStyle(borderStyle: String): BorderStyle? {
            val lowerCase = borderStyle.lowercase()
            return when (lowerCase) {
                "solid" -> {
                    BorderStyle.SOLID
                }
                "dashed" -> {
                    BorderStyle.DASHED
                }
                "dotted" -> {
                    BorderStyle.DOTTED
                }
                else -> {
                    null
                }
            }
        }


    }
}
