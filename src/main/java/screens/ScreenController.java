/*
 * Base controller for one screen: it creates its container view lazily, watches global layout to
 * switch between attached and hidden, and keeps two option sets, a navigation state and a current
 * state, that take merged updates. Controllers form a tree through parent, which accept, getRoot
 * and onActivate walk. Work passed to runWhenAttached waits in pendingActions until an activation
 * posts it to the main thread. destroy removes the listeners, detaches the view and marks the
 * controller so the view cannot be built again.
 */
package screens;

import app.animation.StackHost;
import app.wrapper.TaggedWrapper;

import options.ScreenOptions;

import analytics.storage.TypeRepresentation;

import ui.base.ComponentHost;
import ui.theme.BasicScreenStyle;
import ui.theme.ScreenStyle;

import utils.ControllerVisitor;
import utils.UiThread;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;

public abstract class ScreenController implements ViewTreeObserver.OnGlobalLayoutListener, ViewGroup.OnHierarchyChangeListener {
    public ComponentHost parent;
    public boolean destroyed;

    public ViewGroup container;

    public ScreenOptions navigationState;
    /**
     * A separate copy of the constructor options, so changes to it leave navigationState alone.
     */
    public ScreenOptions currentState;

    public ScreenStyle transitionStrategy;
    public visibility.VisibilityChecker visibilityChecker;

    public final TypeRepresentation childTracker;

    public final String screenKey;
    public final Activity activity;
    public TaggedWrapper options;
    /**
     * Runnables queued by runWhenAttached while not attached; posted stops the queue from being
     * posted more than once.
     */
    public final ArrayList pendingActions;
    public boolean attached;
    /**
     * True until the first global layout callback has run onFirstLayout.
     */
    public boolean firstLayout;
    public boolean posted;


    public ScreenController(Activity activity, String screenKey, TypeRepresentation childTracker, ScreenOptions screenOptions, TaggedWrapper taggedWrapper) {
        this.pendingActions = new ArrayList();
        this.firstLayout = true;
        this.transitionStrategy = new BasicScreenStyle(null);
        this.visibilityChecker = new visibility.VisibilityChecker(1);

        this.activity = activity;
        this.screenKey = screenKey;
        this.childTracker = childTracker;
        this.navigationState = screenOptions;
        this.options = taggedWrapper;
        this.currentState = screenOptions.copy();
    }

    public final void accept(ControllerVisitor visitor) {
        // Visits the nearest StackHost: the parent if it is one, else this controller, else the
        // search repeats from the parent, ending without a visit at a null parent.
        ComponentHost componentHost = this.parent;
        if (componentHost instanceof StackHost) {
            visitor.visit((StackHost) componentHost);
        } else if (this instanceof StackHost) {
            visitor.visit((StackHost) this);
        } else {
            ScreenController parent = (ScreenController) this.parent;
            if (parent != null) {
                parent.accept(visitor);
            }
        }
    }

    public Animator createAnimator(ScreenOptions screenOptions) {
        return null;
    }

    public Animator createTransition(ScreenOptions screenOptions, ScreenOptions screenOptions2) {
        return null;
    }

    public void onViewAttached(View view, ViewGroup viewGroup) {
    }

    public void onChildLayout(CoordinatorLayout coordinatorLayout, ViewGroup viewGroup, int i, int i2, int i3) {
        // In the base class only this controller's own container matches, so the pause reaches
        // either this controller or nobody.
        ScreenController findChild = findChild(viewGroup);
        if (findChild != null) {
            findChild.onPause();
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public ScreenController findChild(ViewGroup viewGroup) {
        return this.container == viewGroup ? this : null;
    }

    public ScreenController findByKey(String key) {
        // Null-safe comparison: a null screenKey matches only a null key.
        return (screenKey == null ? key == null : screenKey.equals(key)) ? this : null;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public final int getPosition() {
        ComponentHost componentHost = this.parent;
        if (componentHost != null) {
            return componentHost.getChildPosition(this);
        }
        // With no parent the position reads as 0.
        return 0;
    }

    public ScreenInfo getScreenInfo() {
        return new ScreenInfo(null);
    }

    public boolean handleAction(com.google.gson.internal.e_2 action) {
        return false;
    }

    public void show(ScreenController screenController) {
        // getView may create the view here, and onActivate then runs without checking attached.
        getView().setVisibility(View.VISIBLE);
        onActivate();
        onShowComplete();
    }

    public void onFirstLayout() {
    }

    public void onShowComplete() {
    }

    public void onHide() {
        this.attached = false;
    }

    public void onActivate() {
        // Setting attached first means runWhenAttached calls made from the hooks below run at once
        // instead of being queued.
        this.attached = true;
        onStateUpdate(this.currentState);
        ComponentHost componentHost = this.parent;
        if (componentHost != null) {
            ComponentHost grandparent = componentHost.parent;
            if (grandparent != null) {
                grandparent.onDescendantShown();
            }
            // Resets the parent's current state to a fresh copy of its navigation state with
            // pending entries cleared, which drops any earlier merges into it.
            ScreenOptions state = componentHost.navigationState.copy();
            state.pending.clear();
            componentHost.currentState = state;
            // The parent pushes this controller's options only when the view implements
            // OptionsAwareView.
            if (getView() instanceof views.OptionsAwareView) {
                componentHost.applyChildOptions(this, this.currentState);
            }
        }
        // Actions queued before attachment run once on the main thread.
        if (!this.pendingActions.isEmpty() && !this.posted) {
            this.posted = true;
            UiThread.handler.post(new MainThreadRunnable(0, this));
        }
    }

    public void onDeactivate() {
    }

    public abstract String getName();

    public ScreenOptions getCurrentState() {
        return this.currentState;
    }

    public ScreenOptions mergeState(ScreenOptions screenOptions) {
        // Works on a copy, leaving currentState unchanged.
        ScreenOptions merged = this.currentState.copy();
        merged.mergeFrom(screenOptions);
        return merged;
    }

    public abstract void setTitle(String title);

    public void onStateChanged(ScreenOptions screenOptions) {
    }

    public void setPresenter(ScreenStyle screenStyle) {
        this.transitionStrategy = screenStyle;
    }

    public void onRelease() {
    }

    public void destroy() {
        // Hides first, so onHide runs before the view is torn down.
        if (this.attached) {
            this.attached = false;
            onHide();
        }
        TypeRepresentation tracker = this.childTracker;
        tracker.getClass();
        ArrayList children = (ArrayList) tracker.views;
        if (!children.isEmpty()) {
            // Walks the tracked views without acting on them.
            for (View child : (ArrayList<View>) children) {
            }
        }
        ViewGroup viewGroup = this.container;
        // A scrollable container is destroyed before its listeners and its parent link are
        // removed.
        if (viewGroup instanceof ScrollableView) {
            ((ScrollableView) viewGroup).destroy();
        }
        View view = this.container;
        // All teardown below needs a view; if none was ever created, destroyed stays false and
        // getView can still build one later.
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            this.container.setOnHierarchyChangeListener(null);
            // Removes the container from the ViewGroup that holds it, taking it off the screen.
            if (this.container.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.container.getParent()).removeView(this.container);
            }
            this.parent = null;
            this.container = null;
            this.destroyed = true;
        }
    }

    public final void runWhenAttached(Runnable runnable) {
        // Runs at once when attached; otherwise the runnable waits for onActivate to post the
        // queue.
        if (this.attached) {
            runnable.run();
        } else {
            this.pendingActions.add(runnable);
        }
    }

    public void onResume() {
    }

    public void onStateUpdate(ScreenOptions screenOptions) {
    }

    public void onPause() {
    }

    public final ScreenController getRoot() {
        ScreenController parent = (ScreenController) this.parent;
        // Recurses up the parent links; the topmost controller is its own root.
        return parent != null ? parent.getRoot() : this;
    }

    public ViewGroup getView() {
        // The view is created once, on demand, and the two listeners added here are the ones
        // destroy removes.
        if (this.container == null) {
            if (this.destroyed) {
                throw new RuntimeException("Tried to create view after it has already been destroyed");
            }
            ViewGroup createView = createView();
            this.container = createView;
            createView.setOnHierarchyChangeListener(this);
            this.container.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        return this.container;
    }

    public abstract ViewGroup createView();

    public ScrollListener getBehavior() {
        return null;
    }

    @Override // android.view.ViewGroup.OnHierarchyChangeListener
    public final void onChildViewAdded(View view, View view2) {
        if (view instanceof ViewGroup) {
            // Each child view group gets a type 0 listener, replacing any listener it had, so it
            // is registered with childTracker when it gains children.
            if (view2 instanceof ViewGroup) {
                ((ViewGroup) view2).setOnHierarchyChangeListener(new HierarchyChangeListener(0, this));
            }
        }
    }

    @Override // android.view.ViewGroup.OnHierarchyChangeListener
    public final void onChildViewRemoved(View view, View view2) {
    }

    public boolean isReadyToShow() {
        if (this.container == null) {
            return false;
        }
        // An immediate style skips the readiness check; otherwise a ReadinessView container must
        // report ready.
        if (!this.transitionStrategy.isImmediate()) {
            ViewGroup viewGroup = this.container;
            if ((viewGroup instanceof views.ReadinessView) && !((views.ReadinessView) viewGroup).isReady()) {
                return false;
            }
        }
        return true;
    }

    public boolean isVisible() {
        if (!this.destroyed) {
            View view = this.container;
            // isShown also requires every ancestor to be visible, not just the container.
            return view != null && view.isShown() && isReadyToShow();
        }
        return false;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        // onFirstLayout runs before the attach check, once per controller.
        if (this.firstLayout) {
            onFirstLayout();
            this.firstLayout = false;
        }
        if (!this.attached && isVisible()) {
            // A blocked check leaves the controller hidden, and the next layout pass tries again.
            if (!visibilityChecker.isBlocked(container)) {
                this.attached = true;
                onActivate();
            }
        } else if (this.attached && !isVisible()) {
            visibilityChecker.getClass();
            this.attached = false;
            onHide();
        }
    }

    public void updateState(ScreenOptions screenOptions) {
        // Updates merge into both option sets, and the results replace them.
        this.navigationState = this.navigationState.mergeWith(screenOptions);
        ScreenOptions merged = this.currentState.mergeWith(screenOptions);
        this.currentState = merged;
        // Under a parent, neither merged state keeps its pending entries.
        if (this.parent != null) {
            merged.pending.clear();
            this.navigationState.pending.clear();
        }
    }

}
