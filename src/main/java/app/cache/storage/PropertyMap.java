/*
 * Stores values as strings in a HashMap. A missing key and an unparsable number both surface as
 * NotFoundException, so callers handle them on one path. putInt and putLong store decimal text
 * that getInt and getLong parse back.
 */
package app.cache.storage;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Map-like object that exports exception based value handling.
 * Values can only be strings (numerics converted). Information is not thread-safe.
 */
public class PropertyMap {
  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(PropertyMap.class.getName());
  public final Map<String, String> values = new HashMap<String, String>();

  public String get(String key) throws NotFoundException {
    String result = values.get(key);
    // A key stored with a null value through putString also reads as missing.
    if (result == null) {
      throw new NotFoundException(key + " not found");
    }
    return result;
  }

  public int getInt(String key) throws NotFoundException {
    String result = get(key);
    try {
      return Integer.parseInt(result);
    } catch (Exception e) {
      String msg = "Invalid value, key=" + key + " value=" + result;
      LOG.warn(msg, e);
      throw new NotFoundException(msg);
    }
  }

  public long getLong(String key) throws NotFoundException {
    String result = get(key);
    try {
      return Long.parseLong(result);
    } catch (Exception e) {
      String msg = "Invalid value, key=" + key + " value=" + result;
      LOG.warn(msg, e);
      throw new NotFoundException(msg);
    }
  }

  public void putInt(String key, int value) {
    values.put(key, Integer.toString(value));
  }

  public void putLong(String key, long value) {
    values.put(key, Long.toString(value));
  }

  public void putString(String key, String value) {
    values.put(key, value);
  }
}
