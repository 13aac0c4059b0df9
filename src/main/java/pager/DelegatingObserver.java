/*
 * Forwards data set change and invalidation events to one owner, whose type depends on kind. Kind
 * 0 is a Pager, kind 1 a CursorListAdapter, kind 2 a PagerIndicator, and any other value a
 * PopupList.
 */
package pager;

import indicator.PagerIndicator;

import android.database.DataSetObserver;

import widget.CursorListAdapter;
import widget.PopupList;

public final class DelegatingObserver extends DataSetObserver {
    public final int kind;
    
    public final Object owner;
    
    public DelegatingObserver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
    
    @Override
    public final void onChanged() {
        switch (kind) {
            case 0:
                ((Pager) owner).dataSetChanged();
                return;
            // dataValid is set to true before notifying, so listeners reacting to the change
            // already see valid data.
            case 1:
                ((CursorListAdapter) owner).dataValid = true;
                ((CursorListAdapter) owner).notifyDataSetChanged();
                break;
            case 2:
                ((PagerIndicator) owner).dataSetChanged();
                return;
            default:
                // Only a popup already showing is shown again; a hidden popup stays hidden.
                if (((PopupList) owner).popup.isShowing()) {
                    ((PopupList) owner).show();
                }
        }
    }
    
    @Override
    public final void onInvalidated() {
        switch (kind) {
            // The pager and the indicator treat invalidation the same as a change.
            case 0:
                ((Pager) owner).dataSetChanged();
                return;
            // dataValid is cleared before notifying, so listeners see the data as invalid during
            // the callback.
            case 1:
                ((CursorListAdapter) owner).dataValid = false;
                ((CursorListAdapter) owner).notifyDataSetInvalidated();
                break;
            case 2:
                ((PagerIndicator) owner).dataSetChanged();
                return;
            // Invalidation always dismisses the popup, whether or not it is showing.
            default:
                ((PopupList) owner).dismiss();
        }
    }
}
