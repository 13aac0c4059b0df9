/*
 * Hierarchy listener whose behavior depends on type: with 0 the owner is a ScreenController, and
 * with any other value it is a CoordinatorLayout. ScreenController installs type 0 instances on
 * child view groups, so a group that gains children is registered with its childTracker. Other
 * types forward events to the listener stored on the layout when one is set.
 */
package screens;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
    public final int type;
    public final Object owner;

    public HierarchyChangeListener(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    private void handleChildChange(View view, View view2) {
    }

    @Override // android.view.ViewGroup.OnHierarchyChangeListener
    public final void onChildViewAdded(View parent, View child) {
        ViewGroup.OnHierarchyChangeListener listener;
        int i = this.type;
        Object obj = this.owner;

        switch (i) {
            case 0:
                ((ScreenController) obj).childTracker.register(parent);
                break;
            default:
                listener = ((CoordinatorLayout) obj).O;
                if (listener != null) {
                    listener.onChildViewAdded(parent, child);
                }
                break;
        }
    }

    @Override // android.view.ViewGroup.OnHierarchyChangeListener
    public final void onChildViewRemoved(View parent, View child) {
        ViewGroup.OnHierarchyChangeListener listener;
        int i = this.type;
        Object obj = this.owner;

        switch (i) {
            case 0:
                break;
            default:
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) obj;
                // Called before forwarding, whether or not a listener is set.
                coordinatorLayout.q(2);
                listener = coordinatorLayout.O;
                if (listener != null) {
                    listener.onChildViewRemoved(parent, child);
                }
                break;
        }
    }
}
