// Stand-in for React Native's bridge (not served): a map that JavaScript hands to a module.
package com.facebook.react.bridge;

/**
 * React Native's ReadableMap also has isNull, getDynamic and toHashMap, which this stub leaves
 * out.
 */
public interface ReadableMap {
  boolean hasKey(String name);

  ReadableType getType(String name);

  String getString(String name);

  int getInt(String name);

  double getDouble(String name);

  boolean getBoolean(String name);

  ReadableMap getMap(String name);

  ReadableArray getArray(String name);

  ReadableMapKeySetIterator keySetIterator();
}
