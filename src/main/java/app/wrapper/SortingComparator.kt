/*
 * Provides one Comparator whose kind, fixed at construction, picks among many unrelated orderings
 * in compare. Most branches cast both arguments to the type that branch expects, so a caller must
 * pair each kind with matching elements or the cast throws ClassCastException. Branches end either
 * in a raw Int subtraction or in compareValues, which orders null before any non-null value.
 */
package app.wrapper

import android.view.View
import archive.ZipEntryRecord
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.x0_2
import indexing.Indexed
import java.lang.reflect.Method
import layers.LayerEntry
import metrics.Sample
import ranges.RangeItem
import ranking.RankedEntry
import rules.Schedule
import runtime.MemberOrdering
import runtime.RuntimeMember
import states.Stage
import timeline.TimedEntry
import tree.Branch
import tree.Group
import tree.Leaf
import tree.Node

class SortingComparator(private val kind: Int) : Comparator<Any?> {

    /**
     * The wrapper argument is accepted but not stored; only kind affects compare.
     */
    constructor(wrapper: TaggedWrapper, kind: Int) : this(kind)

    override fun compare(o1: Any?, o2: Any?): Int = when (kind) {
        0 -> {
            val aItem = o1 as SortItem
            val bItem = o2 as SortItem
            when {
                (aItem.recyclerView == null) != (bItem.recyclerView == null) -> {
                    if (aItem.recyclerView == null) 1 else -1
                }
                aItem.flag == bItem.flag -> {
                    val rankCmp = bItem.rank - aItem.rank
                    if (rankCmp != 0) {
                        rankCmp
                    } else {
                        val indexCmp = aItem.index - bItem.index
                        if (indexCmp != 0) indexCmp else 0
                    }
                }
                !aItem.flag -> 1
                else -> -1
            }
        }
        1, 2 -> {
            // Kinds 1 and 2 are the same ordering, by the z-index TaggedWrapper resolves for each
            // entry's view.
            val a = (o1 as LayerEntry).getView()
            val b = (o2 as LayerEntry).getView()
            compareValues(TaggedWrapper.resolveZIndex(a), TaggedWrapper.resolveZIndex(b))
        }
        3 -> {
            // Every view must carry an Int tag under this id; a missing tag fails the non-null
            // cast.
            val a = (o1 as LayerEntry).getView().getTag(2131362241) as Int
            val b = (o2 as LayerEntry).getView().getTag(2131362241) as Int
            compareValues(a, b)
        }
        4 -> {
            val top1 = (o1 as View).top
            val top2 = (o2 as View).top
            (top1 - top2).toInt()
        }
        5 -> {
            val a = (o1 as RangeItem).position
            val b = (o2 as RangeItem).position
            a - b
        }
        6 -> compareValues((o1 as ZipEntryRecord).key, (o2 as ZipEntryRecord).key)
        7 -> {
            // Leaf sorts before Branch, then Group, then any other Node.
            val typeA = when (o1 as Node) {
                is Leaf -> 1
                is Branch -> 2
                is Group -> 3
                else -> 4
            }
            val typeB = when (o2 as Node) {
                is Leaf -> 1
                is Branch -> 2
                is Group -> 3
                else -> 4
            }
            compareValues(typeA, typeB)
        }
        8 -> {
            val a = (o1 as Indexed).index
            val b = (o2 as Indexed).index
            compareValues(a, b)
        }
        9 -> compareValues((o1 as Method).name, (o2 as Method).name)
        10 -> compareValues((o1 as RuntimeMember).sortKey(), (o2 as RuntimeMember).sortKey())
        11 -> (MemberOrdering.INSTANCE.order(o1, o2) as Number).toInt()
        12 -> {
            val s1 = o1 as String
            val s2 = o2 as String
            // Shorter strings come first and equal lengths compare lexicographically, so "zz"
            // precedes "abc".
            if (s1.length == s2.length) s1.compareTo(s2) else s1.length - s2.length
        }
        13 -> {
            val s1 = o1 as String
            val s2 = o2 as String
            // Longer strings come first, with ties broken lexicographically.
            val lenCmp = s2.length - s1.length
            if (lenCmp != 0) lenCmp else s1.compareTo(s2)
        }
        14 -> {
            val a = (o1 as Map.Entry<*, *>).key as String
            val b = (o2 as Map.Entry<*, *>).key as String
            // Longer keys come first; keys of equal length compare as equal.
            b.length - a.length
        }
        15 -> {
            val a = o1 as TimedEntry?
            val b = o2 as TimedEntry?
            when {
                // Nulls sort first. The Long difference is reduced to its sign rather than cast,
                // so times 5,000,000,000 apart still give 1 or -1 instead of a truncated Int.
                a == null && b == null -> 0
                a == null -> -1
                b == null -> 1
                else -> {
                    val diff = a.time - b.time
                    when {
                        diff == 0L -> 0
                        diff < 0 -> -1
                        else -> 1
                    }
                }
            }
        }
        // Shorter byte arrays come first.
        16 -> (o1 as ByteArray).size - (o2 as ByteArray).size
        17 -> {
            val a = o1 as x0_2
            val b = o2 as x0_2
            a.b - b.b
        }
        18 -> {
            // A view with no z-index counts as 0.
            val v1 = ViewGroupManager.getViewZIndex(o1 as View) ?: 0
            val v2 = ViewGroupManager.getViewZIndex(o2 as View) ?: 0
            v1 - v2
        }
        19 -> {
            val aIndex = (o1 as WritableMap).getInt("index")
            val bIndex = (o2 as WritableMap).getInt("index")
            aIndex - bIndex
        }
        20 -> {
            // Uses the natural ordering of o1, so both arguments must be mutually Comparable.
            @Suppress("UNCHECKED_CAST")
            (o1 as Comparable<Any>).compareTo(o2 as Comparable<Any>)
        }
        // Kinds 21 and 22 both order by toString text.
        21 -> compareValues(o1.toString(), o2.toString())
        22 -> compareValues(o1.toString(), o2.toString())
        23 -> {
            val a = (o1 as Sample).getTimestamp()
            val b = (o2 as Sample).getTimestamp()
            when {
                // Timestamps sort ascending, and equal timestamps give 0.
                a >= b -> if (b == a) 0 else 1
                else -> -1
            }
        }
        24 -> compareValues((o1 as io.sentry.android.replay.j_2).b, (o2 as io.sentry.android.replay.j_2).b)
        25 -> compareValues((o1 as io.sentry.rrweb.b_2).b, (o2 as io.sentry.rrweb.b_2).b)
        // Stages follow enum declaration order.
        26 -> compareValues((o1 as Stage).ordinal, (o2 as Stage).ordinal)
        27 -> {
            val a = o1 as RankedEntry
            val b = o2 as RankedEntry
            a.rank - b.rank
        }
        28 -> {
            // Both rules and their modulus must be non-null, or !! throws; the order follows
            // modulus lower.
            val a = (o1 as Schedule.Rule?)!!.modulus!!
            val b = (o2 as Schedule.Rule?)!!.modulus!!
            compareValues(a.lower, b.lower)
        }
        else -> {
            // forces initialisation of the view helper class
            androidx.core.view.Q_2.a
            val v1 = androidx.core.view.F_2.m(o1 as View)
            val v2 = androidx.core.view.F_2.m(o2 as View)
            when {
                // The order is reversed, so the view with the larger value comes first.
                v1 > v2 -> -1
                v1 < v2 -> 1
                else -> 0
            }
        }
    }
}
