/*
 * Builds and maintains a bottom navigation bar whose item views are created only after markLaidOut
 * has been called. Until then, populateItems only records pendingSetup and setCurrentItem queues
 * its call in pendingActions; markLaidOut then builds once and replays the queue in order. Each
 * build discards all children and recreates every item inside one horizontal LinearLayout, either
 * in classic mode with a clamped equal width or in shifting mode with a wider current item. The
 * bar height is the item height plus, under translucent navigation, the system navigation bar
 * height. hide and show move the bar through a behavior or an animator and toggle its visibility.
 */
package ui.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.Q_2;
import androidx.core.view.Y;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationBehavior;
import com.aurelhubert.ahbottomnavigation.AHTextView;

import io.sentry.android.core.C_2;
import io.sentry.android.replay.p_2;

import java.util.ArrayList;

import options.LayoutDirectionOption;

public final class BottomNavigationBar extends bottomnavigation.BaseBottomNavigation
{
    /**
     * Set when populateItems is called before layout; markLaidOut clears it and runs the deferred
     * build.
     */
    public boolean pendingSetup;

    /**
     * Set only by markLaidOut and never reset here; while it is false, populateItems and
     * setCurrentItem defer their work.
     */
    public boolean laidOut;

    /**
     * this list here will store calls like setCurrentItem() that happen before the view is layed out.
     */
    public ArrayList pendingActions = new ArrayList();
    public BottomNavigationBar(Context context)
    {
        super(context);
    }

    public void setLayoutDirection(LayoutDirectionOption direction) {
        // Does nothing when ViewHelper.findChildOfType finds no LinearLayout; the direction goes
        // to that layout, not to the bar itself.
        LinearLayout parent = (LinearLayout) utils.ViewHelper.findChildOfType(this, LinearLayout.class);
        if (parent != null)
        {
            int value = direction.value;
            // only RTL and LOCALE are passed through, anything else becomes LTR
            int layoutDirection = View.LAYOUT_DIRECTION_LTR;
            if (value == View.LAYOUT_DIRECTION_RTL || value == View.LAYOUT_DIRECTION_LOCALE)
            {
                layoutDirection = value;
            }
            parent.setLayoutDirection(layoutDirection);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Keeps defaultBackgroundColor equal to the last color set, so a rebuild that reapplies
        // the default color keeps it; the Color.GRAY that populateItems sets for a colored bar's
        // current item also becomes the default this way.
        if (this.getDefaultBackgroundColor() != color) {
            this.setDefaultBackgroundColor(color);
        }
    }

    @Override
    public void setCurrentItem(int itemIndex) {
        // The one-argument form always emits the selection event.
        this.setCurrentItem(itemIndex, true);
    }

    @Override
    public final void setCurrentItem(final int itemIndex, final boolean emitEvent) {
        // Before layout, the call is wrapped in a lambda that calls the superclass method
        // directly, so replaying it never queues it again; several early calls replay in the order
        // they were made.
        if (this.laidOut) {
            super.setCurrentItem(itemIndex, emitEvent);
        } else {
            this.pendingActions.add(
                    (Runnable) () -> BottomNavigationBar.super.setCurrentItem(itemIndex, emitEvent));
        }
    }

    @Override
    public void setTitleState(bottomnavigation.TitleState titleState) {
        // Only a real change of title state is forwarded to the superclass.
        if (this.getTitleState() != titleState) {
            super.setTitleState(titleState);
        }
    }

    @Override
    public final void populateItems() {
        if (this.laidOut) {
            // Counts below 3 or above 5 are only passed to C_2.u; the build still goes ahead with
            // any count.
            int MIN_ITEMS = 3;
            if (this.items.size() < MIN_ITEMS) {
                C_2.u("AHBottomNavigation", "The items list should have at least " + MIN_ITEMS + " items");
            } else if (this.items.size() > 5) {
                C_2.u("AHBottomNavigation", "The items list should not have more than 5 items");
            }
            // This height sizes the row and the root and becomes bottomNavigationHeight, which
            // hide uses as its offset.
            int itemHeight = (int) this.resources.getDimension(2131165268);

            // Every build starts from scratch: all children and the tracked item views are dropped
            // first.
            this.removeAllViews();
            this.views.clear();

            LinearLayout linearLayout = new LinearLayout(this.context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams layoutParams;
            LayoutInflater inflater;
            if (this.isClassic()) {
                inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (!this.items.isEmpty()) {
                    Integer itemWidth = null;

                    ViewGroup.LayoutParams params = this.getLayoutParams();
                    // Missing layout params count as MATCH_PARENT (-1); WRAP_CONTENT (-2) gives
                    // wrap-content items, and any fixed pixel width throws.
                    int specificSize = params == null ? -1 : params.width;

                    if (specificSize == -2) {
                        itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else if (specificSize != -1) {
                        throw new IllegalStateException("Specific width specs (" + specificSize + "px) are not supported");
                    } else {
                        float measuredWidth = this.getWidth();
                        // A width of 0 leaves itemWidth null, so no items are built, but the empty
                        // row and the root are still added below.
                        if (measuredWidth != 0.0F) {
                            float targetMinWidth = this.resources.getDimension(2131165274);
                            float targetMaxWidth = this.resources.getDimension(2131165273);
                            // When titles are always shown and there are more than 3 items, a
                            // second pair of dimensions bounds the width.
                            if (this.titleState == bottomnavigation.TitleState.ALWAYS_SHOW && this.items.size() > 3) {
                                targetMinWidth = this.resources.getDimension(2131165291);
                                targetMaxWidth = this.resources.getDimension(2131165290);
                            }

                            // The even share is clamped, and the minimum is applied last, so it
                            // wins if it exceeds the maximum; for example, width 1080 over 4 items
                            // gives 270, which with max 200 and min 80 becomes 200.
                            itemWidth = (int) Math.max(Math.min(measuredWidth / this.items.size(), targetMaxWidth), targetMinWidth);
                        }
                    }

                    if (itemWidth != null) {
                        float itemHeightDimension = this.resources.getDimension(2131165268);

                        for (int iterator = 0; iterator < this.items.size(); ++iterator) {
                            boolean current = false;
                            if (this.currentItem == iterator) {
                                current = true;
                            }

                            bottomnavigation.NavigationItem item = (bottomnavigation.NavigationItem) this.items.get(iterator);
                            AHTextView title;
                            View view = inflater.inflate(2131558430, this, false);
                            FrameLayout container = (FrameLayout) view.findViewById(2131361905);
                            ImageView icon = (ImageView) view.findViewById(2131361906);
                            title = (AHTextView) view.findViewById(2131361907);
                            View labelSpacer = (AHTextView) view.findViewById(2131361908);

                            // A custom icon size is scaled by densityDpi/160 in integer math, so
                            // 24 gives 72 at 480 dpi but 48 at 420 dpi; with no entry,
                            // defaultIconSize is used unscaled.
                            icon.getLayoutParams().width = this.iconSizes.get(iterator) == null ? this.defaultIconSize : ((Integer) this.iconSizes.get(iterator)).intValue() * (this.getResources().getDisplayMetrics().densityDpi / 160);
                            icon.getLayoutParams().height = this.getIconHeight(iterator);

                            icon.setImageDrawable(item.getDrawable(this.context));

                            // When titles are hidden or the title is empty, the label is gone and
                            // the icon is centered, with its margins zeroed unless custom margins
                            // are on; the spacer's top margin becomes (bottomNavigationHeight -
                            // icon height)/2 - 4*(densityDpi/160).
                            if (this.titleState != bottomnavigation.TitleState.ALWAYS_HIDE && !item.title.isEmpty()) {
                                title.setText(item.title);
                            } else {
                                title.setVisibility(View.GONE);
                                if (!customMarginsEnabled && icon.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                                    margins.leftMargin = 0;
                                    margins.topMargin = 0;
                                    margins.rightMargin = 0;
                                    margins.bottomMargin = 0;
                                }
                                ((FrameLayout.LayoutParams) icon.getLayoutParams()).gravity = Gravity.CENTER;
                                ((ViewGroup.MarginLayoutParams) labelSpacer.getLayoutParams()).topMargin = (this.bottomNavigationHeight - this.getIconHeight(iterator)) / 2 - 4 * (this.getResources().getDisplayMetrics().densityDpi / 160);
                            }
                            title.setTypeface((Typeface) this.titleTypefaces.get(iterator));
                            // This is the same condition as for the alternate width bounds; here
                            // the container loses its left and right padding and keeps its top and
                            // bottom padding.
                            if (this.titleState == bottomnavigation.TitleState.ALWAYS_SHOW && this.items.size() > 3) {
                                container.setPadding(0, container.getPaddingTop(), 0, container.getPaddingBottom());
                            }

                            if (current) {
                                if (this.selectedBackgroundVisible) {
                                    view.setSelected(true);
                                }

                                icon.setSelected(true);

                                // The test is on the item view's params, but the margins changed
                                // are the icon's top and the spacer's left, followed by a relayout
                                // request.
                                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams && customMarginsEnabled) {
                                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                                    margins.setMargins(margins.leftMargin, this.selectedIconTopMargin, margins.rightMargin, margins.bottomMargin);

                                    margins = (ViewGroup.MarginLayoutParams) labelSpacer.getLayoutParams();
                                    margins.setMargins(selectedSpacerLeftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);

                                    view.requestLayout();
                                }
                            } else {
                                icon.setSelected(false);
                                // Unlike in shifting mode, unselected items get the spacer left
                                // margin whether or not custom margins are enabled.
                                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) labelSpacer.getLayoutParams();
                                margins.setMargins(unselectedSpacerLeftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
                            }

                            // This runs once per item: a colored bar turns gray only on the
                            // current item's pass; otherwise the background resource, or failing
                            // that the default color, is reapplied on every pass.
                            if (this.colored) {
                                if (current) {
                                    this.setBackgroundColor(Color.GRAY);
                                }
                            } else if (this.defaultBackgroundResource != 0) {
                                this.setBackgroundResource(this.defaultBackgroundResource);
                            } else {
                                this.setBackgroundColor(this.defaultBackgroundColor);
                            }

                            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, current ? this.getSelectedTextSize(iterator) : this.getUnselectedTextSize(iterator));

                            // itemsEnabledStates is indexed by position, so it needs an entry for
                            // each item; disabled items get disabled tints and no click listener,
                            // and enabled ones get an ItemClickListener with mode 0.
                            if (!this.itemsEnabledStates[iterator]) {
                                icon.setImageDrawable(utils.ViewHelper.tintDrawable(((bottomnavigation.NavigationItem) this.items.get(iterator)).getDrawable(this.context), (Integer) this.iconDisabledColors.get(iterator), this.forceTint));
                                title.setTextColor((Integer) this.titleDisabledColors.get(iterator));
                            } else {
                                view.setOnClickListener(new bottomnavigation.ItemClickListener(this, iterator, 0));
                                icon.setImageDrawable(utils.ViewHelper.tintDrawable(((bottomnavigation.NavigationItem) this.items.get(iterator)).getDrawable(this.context), (Integer) (current ? this.iconActiveColors : this.iconInactiveColors).get(iterator), this.forceTint));
                                title.setTextColor((Integer) (current ? this.titleActiveColors.get(iterator) : this.titleInactiveColors.get(iterator)));
                                view.setSoundEffectsEnabled(this.soundEffectsEnabled);
                            }

                            if (item.tag != null) {
                                view.setTag(item.tag);
                            }

                            // itemWidth may be WRAP_CONTENT (-2) here; the height comes from the
                            // item height dimension.
                            layoutParams = new FrameLayout.LayoutParams(itemWidth, (int) itemHeightDimension);
                            linearLayout.addView(view, layoutParams);

                            this.views.add(view);
                            // refreshItem runs for each item as it is added, then refreshItems(-1)
                            // runs once after the loop.
                            this.refreshItem(iterator, this.currentItem);
                        }

                        this.refreshItems(-1);
                    }
                }
            } else {
                inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                float itemHeightDimension = this.resources.getDimension(2131165268);
                float selectedSizeTemp = this.resources.getDimension(2131165291);
                float unselectedSizeTemp = this.resources.getDimension(2131165290);

                float usedWidth;
                int availableWidth = this.getWidth();
                // Shifting mode builds nothing when the bar is unmeasured or has no items.
                if (availableWidth != 0 && this.items.size() != 0) {
                    // The integer division happens before the float assignment, so 1000 over 3
                    // items gives 333; the result is then clamped between selectedSizeTemp and
                    // unselectedSizeTemp.
                    usedWidth = availableWidth / this.items.size();
                    if (usedWidth < selectedSizeTemp) {
                        usedWidth = selectedSizeTemp;
                    } else if (usedWidth > unselectedSizeTemp) {
                        usedWidth = unselectedSizeTemp;
                    }

                    // The current item gains one offset per item and each other item loses one: 4
                    // items, base 270 and offset 10 give 310 and 260, a total of 1090, which is
                    // one offset more than 4 x 270.
                    this.selectedItemWidth = (float) this.items.size() * this.shiftingWidthOffset + usedWidth;
                    float notSelectedWidth = usedWidth - this.shiftingWidthOffset;
                    this.notSelectedItemWidth = notSelectedWidth;

                    for (int i = 0; i < this.items.size(); ++i) {
                        boolean current = this.currentItem == i;
                        final bottomnavigation.NavigationItem item = (bottomnavigation.NavigationItem) this.items.get(i);
                        final View view = inflater.inflate(2131558431, this, false);
                        ImageView icon = (ImageView) view.findViewById(2131361910);
                        final AHTextView title = (AHTextView) view.findViewById(2131361911);
                        final View labelSpacer = (AHTextView) view.findViewById(2131361908);

                        icon.setImageDrawable(item.getDrawable(this.context));

                        icon.getLayoutParams().width = this.iconSizes.get(i) == null ? this.defaultIconSize : ((Integer) this.iconSizes.get(i)).intValue() * (this.getResources().getDisplayMetrics().densityDpi / 160);
                        icon.getLayoutParams().height = this.getIconHeight(i);

                        if (this.titleState != bottomnavigation.TitleState.ALWAYS_HIDE) {
                            title.setText(item.title);
                        }

                        int textSize;
                        float textSizeTemp;
                        // Hiding the title and centering the icon happen only for ALWAYS_HIDE or
                        // an empty title, and never under either SHOW_WHEN_ACTIVE state, so an
                        // empty title stays visible there.
                        if (this.titleState == bottomnavigation.TitleState.ALWAYS_HIDE || item.title.isEmpty()) {
                            if (this.titleState != bottomnavigation.TitleState.SHOW_WHEN_ACTIVE && this.titleState != bottomnavigation.TitleState.SHOW_WHEN_ACTIVE_FORCE) {
                                title.setVisibility(View.GONE);
                                ((FrameLayout.LayoutParams) icon.getLayoutParams()).gravity = Gravity.CENTER;
                                if (icon.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                                    margins.leftMargin = 0;
                                    margins.topMargin = 0;
                                    margins.rightMargin = 0;
                                    margins.bottomMargin = 0;
                                }
                            }
                        }

                        // Every item gets the selected text size when it is nonzero; unselected
                        // titles are hidden by alpha below rather than by a smaller size.
                        textSizeTemp = this.getSelectedTextSize(i);
                        if (textSizeTemp != 0.0F) {
                            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTemp);
                        }

                        title.setTypeface((Typeface) this.titleTypefaces.get(i));

                        if (current) {
                            if (this.selectedBackgroundVisible) {
                                view.setSelected(true);
                            }

                            icon.setSelected(true);

                            // Selected custom margins require titles that are not always hidden,
                            // custom margins turned on and margin-capable item params; then the
                            // icon's top margin and the spacer's left and top margins are set.
                            if (this.titleState != bottomnavigation.TitleState.ALWAYS_HIDE && this.customMarginsEnabled && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                                ViewGroup.MarginLayoutParams margins_icon = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                                margins_icon.setMargins(margins_icon.leftMargin, this.shiftingSelectedIconTopMargin, margins_icon.rightMargin,
                                        margins_icon.bottomMargin);
                                ViewGroup.MarginLayoutParams margins_labelSpacer = (ViewGroup.MarginLayoutParams) labelSpacer.getLayoutParams();
                                margins_labelSpacer.setMargins(selectedSpacerLeftMargin, this.selectedSpacerTopMargin, margins_labelSpacer.rightMargin, margins_labelSpacer.bottomMargin);
                                view.requestLayout();
                            }
                        } else {
                            icon.setSelected(false);
                            if (customMarginsEnabled) {
                                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) labelSpacer.getLayoutParams();
                                margins.setMargins(unselectedSpacerLeftMargin, unselectedSpacerTopMargin, margins.rightMargin,
                                        margins.bottomMargin);
                            }
                        }

                        if (this.colored) {
                            if (i == this.currentItem) {
                                this.setBackgroundColor(Color.GRAY);
                            }
                        } else if (this.defaultBackgroundResource != 0) {
                            this.setBackgroundResource(this.defaultBackgroundResource);
                        } else {
                            this.setBackgroundColor(this.defaultBackgroundColor);
                        }

                        if (this.itemsEnabledStates[i]) {
                            icon.setImageDrawable(utils.ViewHelper.tintDrawable(((bottomnavigation.NavigationItem) this.items.get(i)).getDrawable(this.context), (Integer) (this.currentItem == i ? this.iconActiveColors : this.iconInactiveColors).get(i), this.forceTint));
                            title.setTextColor((Integer) (this.currentItem == i ? this.titleActiveColors.get(i) : this.titleInactiveColors.get(i)));
                            // Only the current enabled item shows its title (alpha 1); other
                            // titles and disabled titles stay at alpha 0, and shifting items use
                            // click mode 1.
                            title.setAlpha(this.currentItem == i ? 1.0F : 0.0F);
                            view.setOnClickListener(new bottomnavigation.ItemClickListener(this, i, 1));
                            view.setSoundEffectsEnabled(this.soundEffectsEnabled);
                        } else {
                            icon.setImageDrawable(utils.ViewHelper.tintDrawable(((bottomnavigation.NavigationItem) this.items.get(i)).getDrawable(this.context), (Integer) this.iconDisabledColors.get(i), this.forceTint));
                            title.setTextColor((Integer) this.titleDisabledColors.get(i));
                            title.setAlpha(0.0F);
                        }

                        // textSize holds the item width: selectedItemWidth for the current item
                        // and notSelectedWidth otherwise; with ALWAYS_HIDE every item gets
                        // notSelectedWidth x 1.16, so 260 gives 301 after truncation.
                        textSize = this.currentItem == i ? (int) this.selectedItemWidth : (int) notSelectedWidth;
                        if (this.titleState == bottomnavigation.TitleState.ALWAYS_HIDE) {
                            textSize = (int) (notSelectedWidth * 1.16);
                        }

                        if (item.tag != null) {
                            view.setTag(item.tag);
                        }

                        layoutParams = new FrameLayout.LayoutParams(textSize, (int) itemHeightDimension);
                        linearLayout.addView(view, layoutParams);

                        this.views.add(view);
                        this.refreshItem(i, this.currentItem);
                    }

                    this.refreshItems(-1);
                }
            }

            View bottomNavigationWrapper;
            // With MATCH_PARENT or missing params, the row goes straight into the bar at item
            // height and an empty View becomes rootView; with WRAP_CONTENT, a FrameLayout wrapping
            // the row becomes rootView; fixed widths throw.
            int contentParams = this.getLayoutParams() == null ? -1 : this.getLayoutParams().width;
            if (contentParams == -1) {
                bottomNavigationWrapper = new View(this.context);
                this.addView(linearLayout, new FrameLayout.LayoutParams(-1, itemHeight));
            } else {
                if (contentParams != -2) {
                    throw new IllegalStateException("Specific width specs (" + contentParams + "px) are not supported");
                }

                bottomNavigationWrapper = new FrameLayout(this.context);
                ((FrameLayout) bottomNavigationWrapper).addView(linearLayout);
            }

            this.rootView = bottomNavigationWrapper;
            // This is assigned after the items are built, so the classic spacer margin above uses
            // the previous build's value; it also excludes the navigation bar height added below,
            // and hide's offset ignores that height too.
            bottomNavigationHeight = itemHeight;
            if (this.translucentNavigationEnabled) {
                int softIdOld1 = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                // navigationBarHeight changes only when the platform dimension exists; otherwise
                // it keeps its earlier value.
                if (softIdOld1 > 0) {
                    navigationBarHeight = resources.getDimensionPixelSize(softIdOld1);
                }
                int[] attrs = {
                        android.R.attr.fitsSystemWindows,
                        android.R.attr.windowTranslucentNavigation
                };
                TypedArray ta = this.getContext().getTheme().obtainStyledAttributes(attrs);
                // Index 1 is windowTranslucentNavigation; a theme without it counts as
                // translucent.
                boolean translucentNavEnabled = ta.getBoolean(1, true);
                WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
                Display d = wm.getDefaultDisplay();
                DisplayMetrics realDisplayMetrics = new DisplayMetrics();
                d.getRealMetrics(realDisplayMetrics);
                int realHeight = realDisplayMetrics.heightPixels;
                int realWidth = realDisplayMetrics.widthPixels;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                d.getMetrics(displayMetrics);
                int displayHeight = displayMetrics.heightPixels;
                int displayWidth = displayMetrics.widthPixels;
                // A system navigation bar is assumed when the real display is larger than the
                // app's display in either direction, for example 2400 against 2274 pixels high;
                // only then, and only with translucency, is its height added to the root.
                boolean hasNavigationBar = (realWidth > displayWidth) || (realHeight > displayHeight);
                if (hasNavigationBar && translucentNavEnabled) {
                    itemHeight += this.navigationBarHeight;
                }
                // A TypedArray from obtainStyledAttributes must be recycled once it has been read.
                ta.recycle();
            }
            layoutParams = new FrameLayout.LayoutParams(-1, itemHeight);
            this.addView(this.rootView, layoutParams);
            // Posted to the view's message queue, so it runs after this method, once the new views
            // are in place.
            this.post(new p_2(8, this));
        } else {
            // Before layout nothing is built; markLaidOut performs the build later.
            this.pendingSetup = true;
        }
    }

    public final void markLaidOut() {
        // laidOut is set first so that the deferred build and the replayed setCurrentItem calls
        // take their direct paths instead of deferring again.
        this.laidOut = true;
        // Queued actions run and are cleared only when a build was pending; otherwise they stay
        // queued.
        if (this.pendingSetup) {
            this.pendingSetup = false;
            this.populateItems();
            if (this.pendingActions != null) {
                for (int i = 0; i < this.pendingActions.size(); i++) {
                    ((Runnable) this.pendingActions.get(i)).run();
                }
            }

            this.pendingActions.clear();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilds only for a nonzero size that actually changed and only when items exist; before
        // layout, populateItems just marks the build as pending.
        if (w != 0 && h != 0 && (w != oldw || h != oldh) && this.getItemsCount() > 0) {
            this.populateItems();
        }
    }

    /**
     * With a behavior, acts only when its flag d is false, setting d before calling x with
     * bottomNavigationHeight, so a repeated hide does nothing more; inside a CoordinatorLayout
     * without a behavior, only needHideBottomNavigation is set; otherwise the offset, an
     * EasingInterpolator and 0L are passed to the object returned by Q_2.a. Every path ends with
     * the bar GONE.
     */
    public final void hide() {
        AHBottomNavigationBehavior behavior = this.bottomNavigationBehavior;
        int hiddenYTranslation = this.bottomNavigationHeight;
        if (behavior != null) {
            if (!behavior.d) {
                behavior.d = true;
                behavior.x(this, hiddenYTranslation, true, false);
            }
        } else if (this.getParent() instanceof CoordinatorLayout) {
            this.needHideBottomNavigation = true;
        } else {
            Y viewPropertyAnimatorCompat = Q_2.a(this);
            viewPropertyAnimatorCompat.h(hiddenYTranslation);
            viewPropertyAnimatorCompat.d(new animation.EasingInterpolator(2));
            viewPropertyAnimatorCompat.c(0L);
            viewPropertyAnimatorCompat.g();
        }

        this.setVisibility(View.GONE);
    }

    /**
     * Mirrors hide with offset 0 and VISIBLE, and acts on the behavior only when d is true; there
     * is no CoordinatorLayout branch, so needHideBottomNavigation is left unchanged.
     */
    public final void show() {
        AHBottomNavigationBehavior behavior = this.bottomNavigationBehavior;
        int visibleYTranslation = 0;
        if (behavior != null) {
            if (behavior.d) {
                behavior.d = false;
                behavior.x(this, visibleYTranslation, true, false);
            }
        } else {
            Y viewPropertyAnimatorCompat = Q_2.a(this);
            viewPropertyAnimatorCompat.h(visibleYTranslation);
            viewPropertyAnimatorCompat.d(new animation.EasingInterpolator(2));
            viewPropertyAnimatorCompat.c(0L);
            viewPropertyAnimatorCompat.g();
        }

        this.setVisibility(View.VISIBLE);
    }
}
