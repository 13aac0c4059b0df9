// Stand-in for React Native's bridge (not served): ReadableArray over a plain list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unlike React Native's JavaOnlyArray, this one has no no-argument constructor and no push
 * methods, so it cannot be written to.
 */
public class JavaOnlyArray implements ReadableArray {
  final List<Object> values = new ArrayList<>();

  public JavaOnlyArray(List<?> source) {
    for (Object v : source) values.add(wrap(v));
  }

  @SuppressWarnings("unchecked")
  static Object wrap(Object value) {
    if (value instanceof Map) return new JavaOnlyMap((Map<String, ?>) value);
    if (value instanceof List) return new JavaOnlyArray((List<?>) value);
    return value;
  }

  @Override public int size() { return values.size(); }
  @Override public ReadableType getType(int index) { return JavaOnlyMap.typeOf(values.get(index)); }
  @Override public String getString(int index) { return (String) values.get(index); }
  @Override public int getInt(int index) { return ((Number) values.get(index)).intValue(); }
  @Override public double getDouble(int index) { return ((Number) values.get(index)).doubleValue(); }
  @Override public boolean getBoolean(int index) { return (Boolean) values.get(index); }
  @Override public ReadableMap getMap(int index) { return (ReadableMap) values.get(index); }
  @Override public ReadableArray getArray(int index) { return (ReadableArray) values.get(index); }
  @Override public String toString() { return values.toString(); }
}
