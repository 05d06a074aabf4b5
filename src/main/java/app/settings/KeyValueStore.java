/*
 * Declares typed reads and writes of string-keyed boolean, float, int, long, String and string-set
 * values, plus a bulk write of Preference2 values, a presence check, a full listing and removal.
 * Each write, including the conditional setters, reports a boolean result.
 */
package app.settings;

import java.util.Map;
import java.util.Set;

public interface KeyValueStore {
  boolean setLongIfChanged(String key, long value, boolean update);

  boolean setBooleanIfChanged(String key, boolean value);

  boolean putAll(Map<String, Preference2> values);

  boolean contains(String key);

  Map<String, ?> getAll();

  boolean getBoolean(String key, boolean defaultValue);

  float getFloat(String key, float defaultValue);

  int getInt(String key, int defaultValue);

  long getLong(String key, long defaultValue);

  String getString(String key, String defaultValue);

  Set<String> getStringSet(String key, Set<String> defaultValue);

  boolean putBoolean(String key, boolean value);

  boolean putFloat(String key, float value);

  boolean putInt(String key, int value);

  boolean putLong(String key, long value);

  boolean putString(String key, String value);

  boolean putStringSet(String key, Set<String> value);

  void remove(String key);
}
