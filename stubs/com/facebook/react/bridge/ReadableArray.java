// Stand-in for React Native's bridge (not served): an array that JavaScript hands to a module.
package com.facebook.react.bridge;

/**
 * React Native's ReadableArray also has isNull, getDynamic and toArrayList, which this stub leaves
 * out.
 */
public interface ReadableArray {
  int size();

  ReadableType getType(int index);

  String getString(int index);

  int getInt(int index);

  double getDouble(int index);

  boolean getBoolean(int index);

  ReadableMap getMap(int index);

  ReadableArray getArray(int index);
}
