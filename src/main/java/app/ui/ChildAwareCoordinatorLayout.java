/*
 * A CoordinatorLayout that reports through ChildContainer whether it currently holds any direct
 * child view.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.layout.ChildContainer;

public final class ChildAwareCoordinatorLayout extends CoordinatorLayout implements ChildContainer {
    @Override
    public boolean hasChildren() {
        // getChildCount counts only direct children, so an empty layout returns false.
        return getChildCount() >= 1;
    }

    public ChildAwareCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
