/*
 * Decides where each child added to this CoordinatorLayout is placed, based on whether
 * blurController is set and whether the tab bar translucence flag is on. With both, children go
 * inside a BlurSurfaceView created on first need, and the controller is handed that surface after
 * every add. setBottomMargin changes bottomView's bottom margin.
 */
package ui.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import blur.BlurSurfaceView;
import coordinator.CoordinatorChildParams;
import effects.EffectFactory;
import features.Feature;
import features.FeatureFlags;

public final class TabBarLayout extends CoordinatorLayout {
    public View bottomView;

    public BlurController blurController;

    public BlurSurfaceView blurSurface;

    public TabBarLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        // With no controller yet, or when the child is the controller itself, the child goes to
        // index 0, so such children end up in reverse order of adding.
        if (this.blurController != null && child != this.blurController) {
            if (FeatureFlags.isEnabled(Feature.TAB_BAR_TRANSLUCENCE)) {
                if (this.blurSurface == null) {
                    final BlurSurfaceView blurSurface =
                            new BlurSurfaceView(this.getContext());
                    if (BlurSurfaceView.blurSupported) {
                        blurSurface.blurEffect = EffectFactory.createBlurEffect();
                    }

                    this.blurSurface = blurSurface;
                    // Index childCount - 1 places the surface before the current last child; with
                    // no children the index is -1, which appends.
                    super.addView(blurSurface, this.getChildCount() - 1,
                            new CoordinatorChildParams(-1, -1));
                }

                // Later children are appended to the surface with their original params.
                this.blurSurface.addView(child, -1, params);
            } else {
                super.addView(child, this.getChildCount() - 1, params);
            }
        } else {
            super.addView(child, 0, params);
        }

        if (this.blurController != null && this.blurSurface != null) {
            this.blurController.setBlurSurface(this.blurSurface);
        }
    }

    public void setBottomMargin(final int margin) {
        // bottomView must be set and must have margin-capable params; requestLayout applies the
        // new margin.
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.bottomView.getLayoutParams();
        layoutParams.bottomMargin = margin;
        this.bottomView.requestLayout();
    }
}
