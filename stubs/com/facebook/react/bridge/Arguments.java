// Stand-in for React Native's bridge (not served): factories for the bridge's maps.
package com.facebook.react.bridge;

import android.os.Bundle;

public final class Arguments {
  private Arguments() {}

  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  /** Strings, numbers, booleans and nested bundles are kept; other values become their text. */
  public static WritableMap fromBundle(Bundle bundle) {
    JavaOnlyMap map = new JavaOnlyMap();
    if (bundle == null) return map;
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value instanceof Bundle) value = fromBundle((Bundle) value);
      else if (value != null && !(value instanceof Number) && !(value instanceof Boolean)) value = value.toString();
      map.values.put(key, value);
    }
    return map;
  }
}
