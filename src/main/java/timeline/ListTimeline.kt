/*
 * Supplies a fixed single-entry source over a list: any non-negative position returns the list,
 * and index 0 maps to position 0. Both kind values behave identically in every method.
 */
package timeline

import media.MediaUtil
import source.IndexedSource
import java.util.Collections

class ListTimeline(
    val kind: Int,
    val items: List<Any?>,
) : IndexedSource {

    /**
     * Kind 1 over a read-only view of list, so later changes to list still show through.
     */
    constructor(list: ArrayList<Any?>) : this(1, Collections.unmodifiableList(list))

    override fun getIndexForPosition(l: Long): Int = when(kind) {
        0 -> if (l < 0) 0 else -1
        else -> if (l < 0) 0 else -1
    }

    override fun getPositionForIndex(i: Int): Long = when(kind) {
        0 -> {
            MediaUtil.checkArgument(i == 0)
            0L
        }
        else -> {
            MediaUtil.checkArgument(i == 0)
            0L
        }
    }

    override fun getItemsAt(l: Long): List<Any?> = when(kind) {
        0 -> if (l >= 0) this.items else Collections.emptyList()
        else -> if (l >= 0) this.items else Collections.emptyList()
    }

    override fun getItemCount(): Int = when(kind) {
        0 -> 1
        else -> 1
    }
}
