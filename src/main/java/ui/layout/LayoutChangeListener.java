/*
 * Reacts to a view's layout change in one of three ways, chosen by the integer kind, and casts
 * target to the type that kind expects. Kind 1 fits the dropdown of a SearchView's
 * AutoCompleteTextView to an anchor view, using the anchor width, view P's left padding, the
 * dropdown background padding and, when n0 is set, two extra dimensions. Any other kind except 0,
 * including the 2 set by the no-arg constructor, re-checks the clip state of a ClippingViewGroup
 * child whose bounds changed. Kind 0 throws a NullPointerException.
 */
package ui.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import com.bumptech.glide.d_2;

import compat.LayoutDirectionUtils;

import views.ClippingViewGroup;

public final class LayoutChangeListener implements View.OnLayoutChangeListener
{
    /**
     * Cast on every call, to SearchView for kind 1 and to ClippingViewGroup otherwise, so it must
     * match the kind; the no-arg constructor leaves it null, and the default branch then does
     * nothing.
     */
    public Object target;
    public final int kind;

    public LayoutChangeListener(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    public LayoutChangeListener()
    {
        this.kind = 2;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        switch (this.kind)
        {
            case 0:
                throw null;
            case 1:
            {
                SearchView searchView = (SearchView) this.target;
                View anchor = searchView.V;
                // The adjustment is skipped until the anchor is wider than 1 px.
                if (anchor.getWidth() > 1)
                {
                    Context context = searchView.getContext();
                    Resources resources = context.getResources();
                    int paddingLeft = searchView.P.getPaddingLeft();
                    Rect rect = new Rect();
                    boolean isLayoutRtl = LayoutDirectionUtils.isLayoutRtl(searchView);
                    int dimensionPixelSize = 0;
                    if (searchView.n0)
                    {
                        dimensionPixelSize = resources.getDimensionPixelSize(2131165225) + resources.getDimensionPixelSize(2131165226);
                    }
                    AutoCompleteTextView autoCompleteTextView = searchView.N;
                    autoCompleteTextView.getDropDownBackground().getPadding(rect);
                    // Example, left to right: P padding 16, no n0 extra, background padding 8 on
                    // each side and anchor 300 give offset 16-0-8 = 8 and width 300+8+8+0-16 =
                    // 300; right to left, the offset is just -8.
                    autoCompleteTextView.setDropDownHorizontalOffset(isLayoutRtl ? -rect.left : ((paddingLeft - dimensionPixelSize) - rect.left));
                    autoCompleteTextView.setDropDownWidth((anchor.getWidth() + rect.left + rect.right + dimensionPixelSize) - paddingLeft);
                }
                return;
            }
            default:
            {
                ClippingViewGroup viewGroup = (ClippingViewGroup) this.target;
                if (viewGroup != null && viewGroup.getRemoveClippedSubviews())
                {
                    ClippingViewGroup clippingGroup = (ClippingViewGroup) this.target;
                    // Nothing happens unless clipping is enabled and the group has a parent.
                    if (!clippingGroup.clippingEnabled || clippingGroup.getParent() == null)
                    {
                        return;
                    }
                    d_2.h(clippingGroup.clippingRect);
                    d_2.h(clippingGroup.allChildren);
                    // Work happens only when "new bounds intersect clippingRect" disagrees with
                    // "isViewClipped reports it unclipped", that is, when the child's clip status
                    // must flip.
                    if (clippingGroup.clippingRect.intersects(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()) != (!clippingGroup.isViewClipped(view, null)))
                    {
                        clippingGroup.inSubviewClippingLoop = true;
                        int clippedBefore = 0;
                        for (int index = 0; index < clippingGroup.allChildrenCount; index++)
                        {
                            View child = clippingGroup.allChildren[index];
                            if (child == view)
                            {
                                clippingGroup.updateSubviewClipStatus(clippingGroup.clippingRect, index, clippedBefore);
                                break;
                            }
                            // clippedBefore counts clipped children ahead of the changed one; for
                            // example, a clipped child, an unclipped child, then the view at index
                            // 2 gives updateSubviewClipStatus(rect, 2, 1).
                            if (clippingGroup.isViewClipped(child, index))
                            {
                                clippedBefore++;
                            }
                        }
                        clippingGroup.inSubviewClippingLoop = false;
                        return;
                    }
                }
            }
        }
    }
}
