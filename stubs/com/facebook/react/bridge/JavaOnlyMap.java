// Stand-in for React Native's bridge (not served): ReadableMap and WritableMap over a plain map.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
  final Map<String, Object> values = new LinkedHashMap<>();

  public JavaOnlyMap() {}

  /** Nested maps and lists become JavaOnlyMap and JavaOnlyArray. */
  public JavaOnlyMap(Map<String, ?> source) {
    for (Map.Entry<String, ?> e : source.entrySet()) values.put(e.getKey(), JavaOnlyArray.wrap(e.getValue()));
  }

  static ReadableType typeOf(Object value) {
    if (value == null) return ReadableType.Null;
    if (value instanceof Boolean) return ReadableType.Boolean;
    if (value instanceof Number) return ReadableType.Number;
    if (value instanceof ReadableMap) return ReadableType.Map;
    if (value instanceof ReadableArray) return ReadableType.Array;
    // A value of any other class counts as String here, whereas React Native's JavaOnlyMap throws
    // an IllegalArgumentException for it.
    return ReadableType.String;
  }

  @Override public boolean hasKey(String name) { return values.containsKey(name); }
  @Override public ReadableType getType(String name) { return typeOf(values.get(name)); }
  @Override public String getString(String name) { return (String) values.get(name); }
  @Override public int getInt(String name) { return ((Number) values.get(name)).intValue(); }
  @Override public double getDouble(String name) { return ((Number) values.get(name)).doubleValue(); }
  @Override public boolean getBoolean(String name) { return (Boolean) values.get(name); }
  @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }
  @Override public ReadableArray getArray(String name) { return (ReadableArray) values.get(name); }

  @Override public ReadableMapKeySetIterator keySetIterator() {
    Iterator<String> keys = values.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override public boolean hasNextKey() { return keys.hasNext(); }
      @Override public String nextKey() { return keys.next(); }
    };
  }

  @Override public void putString(String key, String value) { values.put(key, value); }
  @Override public void putInt(String key, int value) { values.put(key, value); }
  @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
  @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }

  @Override public boolean equals(Object o) { return o instanceof JavaOnlyMap && values.equals(((JavaOnlyMap) o).values); }
  @Override public int hashCode() { return values.hashCode(); }
  @Override public String toString() { return values.toString(); }
}
