/*
 * Adapts logging, error reporting, analytics rewriting and executor supply to the app's
 * interfaces, alongside static helpers for public suffix lookup, tab indicator geometry, screen
 * header defaults and type parameter erasure. The tab helpers chain together:
 * updateIndicatorForOffset builds rectangles for the start and end tabs with
 * calculateIndicatorWidthForTab, then interpolates the indicator's horizontal edges between them.
 * Both log overloads map java.util.logging levels through toAndroidLogPriority and write under the
 * "EventBus" tag. Shared state is limited to the companion's nullable instance slot and the
 * EventRouter singleton, which getEventRouter creates lazily under a lock.
 */
package app.bridge

import statistevents.AnalyticsEvent
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import motion.MotionUtils
import com.bumptech.glide.manager.m_2
import com.facebook.soloader.SoLoader
import com.pelsalia.EventRouter
import control.UnexpectedBranchException
import screens.ScreenController
import descriptors.TypeParameter
import erasure.UpperBoundEraser
import events.EventTransformer
import factory.InstanceFactory
import factory.InstanceSupplier
import failures.ErrorEvent
import logging.BusLogger
import nativeload.NativeLibraryLoader
import properties.PropertyTransformer
import reactive.ErrorSink
import reporting.ErrorReporter
import resolve.BuiltInsLookup
import screenstate.HeaderDesign
import screenstate.ScreenOptions
import ui.theme.ScreenStyle
import tabitems.TabItemView
import tabs.TabStrip
import taskproviders.TaskExecutorSupplier
import tasks.TaskExecutor
import typeattr.ErasureAttributes
import typeattr.TypeFlexibility
import types.KotlinType
import types.ProtoHolder
import types.StarProjections
import types.TypeProjection
import types.Variance
import util.ViewUtils
import v2.PooledItem
import java.util.concurrent.Executors
import java.util.logging.Level

open class ReactLogBridge :
    TaskExecutorSupplier,
    InstanceSupplier,
    BusLogger,
    m_2,
    NativeLibraryLoader,
    ErrorSink,
    PropertyTransformer,
    EventTransformer,
    InstanceFactory {
    companion object {
        @JvmField
        var instance: ReactLogBridge? = null

        // Binary search over newline-separated public suffix entries, matching the labels from labelIndex on.
        @JvmStatic
        fun binarySearch(
            bytes: ByteArray,
            labels: Array<ByteArray>,
            labelIndex: Int,
        ): String? {
            // The entries in bytes must be sorted in byte order, each ending in a newline byte
            // (10). The range [low, high) counts bytes, not entries, so each probe snaps back to
            // the start of the line containing mid.
            var low = 0
            var high = bytes.size
            while (low < high) {
                var mid = (low + high) / 2
                // Search back to the beginning of the line.
                while (mid > -1 && bytes[mid] != 10.toByte()) {
                    mid--
                }
                val lineStart = mid + 1
                // The scan starts one byte past lineStart, so every entry is assumed non-empty.
                // The last entry must end in a newline, or this loop runs past the array.
                var lineLength = 1
                var lineEnd: Int
                while (true) {
                    lineEnd = lineStart + lineLength
                    if (bytes[lineEnd] == 10.toByte()) {
                        break
                    }
                    lineLength++
                }
                val publicSuffixLength = lineEnd - lineStart
                // Compares the labels from labelIndex onward, joined by dots, against the entry
                // one unsigned byte at a time. expectDot inserts a '.' between consecutive labels.
                var currentLabelIndex = labelIndex
                var expectDot = false
                var currentLabelByteIndex = 0
                var publicSuffixByteIndex = 0
                var compareResult: Int
                while (true) {
                    val labelByte: Int
                    if (expectDot) {
                        labelByte = '.'.code
                        expectDot = false
                    } else {
                        labelByte = labels[currentLabelIndex][currentLabelByteIndex].toInt() and 0xff
                    }
                    val suffixByte = bytes[lineStart + publicSuffixByteIndex].toInt() and 0xff
                    compareResult = labelByte - suffixByte
                    if (compareResult != 0) {
                        break
                    }
                    publicSuffixByteIndex++
                    currentLabelByteIndex++
                    if (publicSuffixByteIndex == publicSuffixLength) {
                        break
                    }
                    if (labels[currentLabelIndex].size != currentLabelByteIndex) {
                        continue
                    }
                    if (currentLabelIndex == labels.size - 1) {
                        break
                    }
                    currentLabelIndex++
                    expectDot = true
                    // Set to -1 so that the increment after the dot comparison leaves it at 0 for
                    // the next label's first byte.
                    currentLabelByteIndex = -1
                }
                // A positive result means the labels sort after this entry, so the search moves
                // past this line. A negative result falls through to high = mid.
                if (compareResult >= 0) {
                    if (compareResult > 0) {
                        low = lineEnd + 1
                        continue
                    }
                    // On a full prefix match, the leftover lengths break the tie: more label bytes
                    // left means the labels sort later, equal means a match, and fewer means they
                    // sort earlier. Labels ["co", "uk"] against entry "co.uk" use all five bytes,
                    // leave 0 on both sides, and return "co.uk".
                    val publicSuffixBytesLeft = publicSuffixLength - publicSuffixByteIndex
                    var labelBytesLeft = labels[currentLabelIndex].size - currentLabelByteIndex
                    for (i in currentLabelIndex + 1 until labels.size) {
                        labelBytesLeft += labels[i].size
                    }
                    if (labelBytesLeft >= publicSuffixBytesLeft) {
                        if (labelBytesLeft <= publicSuffixBytesLeft) {
                            // Returns the matched entry decoded as UTF-8, without its newline.
                            return String(bytes, lineStart, publicSuffixLength, Charsets.UTF_8)
                        }
                        low = lineEnd + 1
                        continue
                    }
                }
                high = mid
            }
            // Returns null once the range empties without an exact match.
            return null
        }

        // Gives the header a default style when it has neither items nor a style of its own.
        @JvmStatic
        fun applyDefaultHeaderStyle(screenController: ScreenController) {
            val header = screenController.currentState.content.header
            // Acts only when the header has no items and its design's style holds no value.
            // Otherwise state is left alone.
            if (header.items == null && !(header.design as HeaderDesign).style.hasValue()) {
                // A fresh ScreenOptions carries just the style change, ScreenStyle(true) plus
                // isStyleSet, and is handed to updateState.
                val options = ScreenOptions()
                val design = options.content.header.design as HeaderDesign
                design.style = ScreenStyle(true)
                design.isStyleSet = true
                screenController.updateState(options)
            }
        }

        @JvmStatic
        fun calculateIndicatorWidthForTab(tabStrip: TabStrip, view: View?): RectF {
            // A null view yields an empty rectangle at the origin.
            if (view == null) {
                return RectF()
            }
            // Unless the strip asks for full width, a TabItemView gets an indicator sized to its
            // content, widened to at least 24dp and centered on the view. With view left 100 and
            // right 200, content width 10, and 24dp converting to 48 px, width is 48 and centerX
            // is 150, giving left 126 and right 174.
            if (!tabStrip.indicatorFullWidth && view is TabItemView) {
                val contentWidth = view.contentWidth
                val contentHeight = view.contentHeight
                val minWidth = ViewUtils.dpToPx(view.context, 24).toInt()
                val width = if (contentWidth < minWidth) minWidth else contentWidth
                val centerX = (view.right + view.left) / 2
                val centerY = (view.bottom + view.top) / 2
                val halfWidth = width / 2
                // Integer division centers the content height on the view's vertical midpoint.
                val top = centerY - contentHeight / 2
                val bottom = centerY + contentHeight / 2
                return RectF(
                    (centerX - halfWidth).toFloat(),
                    top.toFloat(),
                    (halfWidth + centerX).toFloat(),
                    bottom.toFloat(),
                )
            }
            // Full-width strips and other view types use the view's own bounds within its parent.
            return RectF(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat())
        }

        @JvmStatic
        fun substituteTypeParameter(
            parameter: TypeParameter,
            typeAttr: ErasureAttributes,
            typeParameterUpperBoundEraser: UpperBoundEraser,
            erasedUpperBound: KotlinType,
        ): TypeProjection {
            var attributes = typeAttr
            // Non-raw attributes are forced to INFLEXIBLE before the flexibility ordinal is read.
            if (!attributes.isRaw) {
                attributes = attributes.withFlexibility(TypeFlexibility.INFLEXIBLE)
            }
            val ordinal = attributes.flexibility.ordinal
            val projection: TypeProjection
            // Ordinals 0 and 1 pick a projection from the parameter's variance and the bound.
            // Ordinal 2 keeps the erased bound invariant, and any other ordinal throws
            // UnexpectedBranchException.
            if (ordinal != 0 && ordinal != 1) {
                if (ordinal != 2) {
                    throw UnexpectedBranchException(0)
                }
                projection = ProtoHolder(erasedUpperBound, Variance.INVARIANT)
            } else if (!parameter.variance.allowsOutPosition) {
                projection = ProtoHolder(BuiltInsLookup.getBuiltIns(parameter).nothingType, Variance.INVARIANT)
            } else if (erasedUpperBound.constructor.parameters.isNotEmpty()) {
                projection = ProtoHolder(erasedUpperBound, Variance.OUT_VARIANCE)
            } else {
                projection = StarProjections.starProjection(parameter, attributes)
            }
            return projection
        }

        @JvmStatic
        fun toAndroidLogPriority(level: Level): Int {
            // Maps java.util.logging values to android.util.Log priorities: below 500 gives
            // VERBOSE 2, 500–799 (FINE, CONFIG) gives DEBUG 3, INFO 800 gives 4, WARNING 900 gives
            // 5, and 1000 or more gives ERROR 6.
            val value = level.intValue()
            if (value < 800) {
                if (value < 500) {
                    return 2
                }
                return 3
            }
            if (value < 900) {
                return 4
            }
            if (value < 1000) {
                return 5
            }
            return 6
        }
    }

    override fun transformProperty(value: Any, key: String): Pair<String, Any> {
        // Property values pass through unchanged under their key.
        return Pair(key, value)
    }

    override fun accept(o: Any) {
        // Anything that is not a Throwable fails this cast before any report is made.
        val throwable = o as Throwable
        ErrorReporter.report(ErrorEvent(throwable))
    }

    override fun b(o: Any?) {}

    override fun log(level: Level, message: String) {
        // OFF is skipped, so it never reaches the priority mapping.
        if (level != Level.OFF) {
            Log.println(toAndroidLogPriority(level), "EventBus", message)
        }
    }

    override fun createInstance(): Any {
        return PooledItem()
    }

    override fun transformEvent(event: AnalyticsEvent): AnalyticsEvent {
        // Works on a copy, so the incoming event's params are untouched. Removing "project" has no
        // effect when the key is absent, and items are always replaced with an empty list.
        val params = LinkedHashMap<Any?, Any?>(event.params as LinkedHashMap<*, *>)
        params.remove("project")
        return AnalyticsEvent(event.name as String, emptyList<Any>(), params)
    }

    override fun loadLibrary(name: String): Boolean {
        // Returns whatever SoLoader.n reports for this name with argument 0.
        return SoLoader.n(0, name)
    }

    override fun get(): Any {
        // Every call wraps a new single-thread executor in a new TaskExecutor, and nothing is
        // reused between calls.
        return TaskExecutor(0, Executors.newSingleThreadExecutor())
    }

    fun getEventRouter(): EventRouter {
        // The unlocked check skips locking once the router exists. The second check inside
        // synchronized(this) stops two callers on this bridge from both creating one.
        if (EventRouter.instance == null) {
            synchronized(this) {
                if (EventRouter.instance == null) {
                    EventRouter.instance = EventRouter()
                }
            }
        }
        return EventRouter.instance!!
    }

    fun updateIndicatorForOffset(
        tabStrip: TabStrip,
        startTitle: View?,
        endTitle: View?,
        offset: Float,
        indicator: Drawable,
    ) {
        // Both rectangles follow the same sizing rules, so a null title contributes an empty
        // rectangle at 0.
        val startIndicator = calculateIndicatorWidthForTab(tabStrip, startTitle)
        val endIndicator = calculateIndicatorWidthForTab(tabStrip, endTitle)
        // Only left and right are interpolated by offset, while top and bottom keep the drawable's
        // current bounds.
        indicator.setBounds(
            MotionUtils.lerp(offset, startIndicator.left.toInt(), endIndicator.left.toInt()),
            indicator.bounds.top,
            MotionUtils.lerp(offset, startIndicator.right.toInt(), endIndicator.right.toInt()),
            indicator.bounds.bottom,
        )
    }

    override fun log(level: Level, message: String, throwable: Throwable?) {
        if (level != Level.OFF) {
            // The text from Log.getStackTraceString is appended to the message after a newline.
            Log.println(
                toAndroidLogPriority(level),
                "EventBus",
                message + "\n" + Log.getStackTraceString(throwable),
            )
        }
    }
}
