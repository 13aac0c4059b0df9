/*
 * Base screen that sits between a parent screen and its child screens. State is layered:
 * getCurrentState, resolveState and stateFor copy one set of options and merge ownOptions or a
 * request over it, while updateState and resetState replace currentOptions. Pause, stop, resume
 * and configuration changes pass down to the children. Show-complete, hide and presenter calls
 * pass up to the parent. Lookups search this screen before its children. Subclasses supply the
 * parent and the children.
 */
package ui.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;

import bind.BindContext;

import collections.CollectionHelpers;

import com.google.gson.internal.e_2;

import io.sentry.q0_2;

import java.util.ArrayList;
import java.util.Collection;

import nullsafe.Nullables;

import options.ScreenOptions;

import screens.ScreenController;

import ui.theme.ScreenStyle;

import app.tagged.TaggedHolder;

/// Base for screens that host child screens and forward lifecycle, lookup and state calls to them.
public abstract class ComponentHost extends core.ScreenBase {
  public ComponentHost(
      Activity activity,
      e_2 appPreferences,
      String name,
      TaggedHolder taggedHolder,
      ScreenOptions defaultOptions) {
    super(activity, appPreferences, name, taggedHolder, defaultOptions);
  }

  /// Returns a copy of the `getParentScreen()` state merged with this host's own options,
  /// or the own options alone when there are no children.
  @Override
  public ScreenOptions getCurrentState() {
    // With no children, ownOptions itself is returned, not a copy, so a caller that changes the
    // result changes this host's options.
    if (CollectionHelpers.isEmpty(getChildren())) {
      return ownOptions;
    }
    ScreenOptions state = getParentScreen().getCurrentState().copy();
    state.mergeFrom(ownOptions);
    return state;
  }

  @Override
  public final ScreenOptions resolveState(ScreenOptions requested) {
    // Merged into a copy, so the host's own options stay as they are.
    ScreenOptions state = getCurrentState().copy();
    state.mergeFrom(requested);
    return state;
  }

  @Override
  public void applyState(ScreenOptions state) {
    viewState.options = state;
    CollectionHelpers.forEach(getChildren(), new io.sentry.android.replay.capture.m_2(10, state));
  }

  @Override
  public final void setPresenter(ScreenStyle style) {
    screenStyle = style;
    // The style is kept locally and also pushed to the parent. With no parent, only the local
    // field changes.
    ScreenController parent = getParentScreen();
    if (parent != null) {
      parent.setPresenter(style);
    }
  }

  public void updateState(ScreenController screen, ScreenOptions state) {
    currentOptions = ownOptions.mergedWith(state);
  }

  public final void resetState() {
    // Enclosing hosts are reset before this one, so the outermost host finishes first.
    if (enclosingHost != null) enclosingHost.resetState();
    ScreenOptions cleared = ownOptions.copy();
    cleared.flags.clear();
    currentOptions = cleared;
  }

  public void refresh() {}

  public abstract ScreenController getParentScreen();

  public abstract Collection getChildren();

  public int indexOf(ScreenController child) {
    // Without an enclosing host the index is 0. Otherwise the helper computes it from
    // enclosingHost and child.
    return (Integer) Nullables.mapOrDefault(enclosingHost, 0, new io.sentry.android.replay.capture.m_2(11, child));
  }

  public int getDepth(ScreenController node) {
    // This implementation adds nothing per level. Without an enclosing host it returns 0.
    return enclosingHost != null ? enclosingHost.getDepth(node) : 0;
  }

  public void onChildStateChanged(ScreenController child, ScreenOptions state) {
  }

  public void onChildDetached(ScreenController child) {
  }

  public final ScreenOptions stateFor(ScreenController screen) {
    // For another screen, that screen's state is copied and this host's ownOptions are merged over
    // the copy, so that screen's own state is left unchanged.
    if (screen == this) {
      return getCurrentState();
    }
    ScreenOptions state = screen.getCurrentState().copy();
    state.mergeFrom(ownOptions);
    return state;
  }

  public void onBind(BindContext ctx) {}

  @Override
  public void onPause() {
    super.onPause();
    CollectionHelpers.forEach(getChildren(), new q0_2(27));
  }

  @Override
  public final void onStop() {
    CollectionHelpers.forEach(getChildren(), new q0_2(29));
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    for (ScreenController child : (Collection<ScreenController>) getChildren()) {
      // Hidden children are skipped and get no configuration change.
      if (child.isVisible()) {
        child.onConfigurationChanged(configuration);
      }
    }
  }

  @Override
  public final void onShowComplete() {
    ScreenController parent = getParentScreen();
    if (parent != null) {
      parent.onShowComplete();
    }
  }

  @Override
  public void onHide() {
    super.onHide();
    ScreenController parent = getParentScreen();
    if (parent != null) {
      parent.onHide();
    }
  }

  @Override
  public ScreenController findChild(ViewGroup container) {
    // Search order is this screen through super, then each child's own recursive search in
    // iteration order. The first non-null match wins, and null means nothing was found.
    ScreenController direct = super.findChild(container);
    if (direct != null) {
      return direct;
    }
    for (ScreenController child : (Collection<ScreenController>) getChildren()) {
      ScreenController found = child.findChild(container);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Override
  public ScreenController findByKey(String key) {
    ScreenController direct = super.findByKey(key);
    if (direct != null) {
      return direct;
    }
    for (ScreenController child : (Collection<ScreenController>) getChildren()) {
      ScreenController found = child.findByKey(key);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Override
  public final String getName() {
    return getParentScreen().getName();
  }

  @Override
  public boolean isReadyToShow() {
    // A missing parent makes the host report not ready instead of failing.
    return getParentScreen() != null && getParentScreen().isReadyToShow();
  }

  @Override
  public void onResume() {
    var children = getChildren();
    if (children != null) {
      // Iterates over a copy, so a child whose onResume adds or removes children does not disturb
      // this loop. A null collection is skipped.
      for (var child : new ArrayList<ScreenController>(children)) {
        child.onResume();
      }
    }
  }
}
