// Stand-in for React Native's bridge (not served): the Java base that implements NativeModule.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
  public abstract String getName();

  public Map<String, Object> getConstants() {
    return null;
  }

  public void initialize() {}

  public void onCatalystInstanceDestroy() {}
}
