// Stand-in for React Native's bridge (not served): a module bound to the running React context.
package com.facebook.react.bridge;

import android.app.Activity;

public abstract class ReactContextBaseJavaModule extends BaseJavaModule {
  private final ReactApplicationContext reactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    reactApplicationContext = reactContext;
  }

  public final ReactApplicationContext getReactApplicationContext() {
    return reactApplicationContext;
  }

  /**
   * Always returns the context here, whereas React Native logs a warning and returns null when the
   * React instance is not active.
   */
  public final ReactApplicationContext getReactApplicationContextIfActiveOrWarn() {
    return reactApplicationContext;
  }

  public final Activity getCurrentActivity() {
    return reactApplicationContext.getCurrentActivity();
  }
}
