/*
 * Remembers URLs, each paired with a secure flag. byKey gives lookup by UrlKey, while byTime
 * groups entries by the second they were added. add records a pair once, and find and contains
 * look it up. Both maps are accessed only while holding the lock on byTime.
 */
package app.cache.storage;

import com.velledex.utilities.exceptions.NotFoundException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Index of recently retrieved URLs, keyed by URL and secure flag.
 */
// Thread safety:
//   synchronized (byTime)
public class UrlIndex {

  public static class UrlEntry {
    public String path;

    @Override public String toString() {
      return this.path;
    }
  }

  public final Map<UrlKey, UrlEntry> byKey = new HashMap<UrlKey, UrlEntry>();
  public final Map<Long, LinkedList<UrlEntry>> byTime = new HashMap<Long, LinkedList<UrlEntry>>();

  public static class UrlKey {
    public final String url;
    public final boolean secure;

    public UrlKey(String url, boolean secure) {
      this.url = url;
      this.secure = secure;
    }

    @Override public boolean equals(Object o) {
      boolean eq = false;
      if (o instanceof UrlKey) {
        UrlKey other = (UrlKey) o;
        // The same URL with a different secure flag is a different key.
        eq = url.equals(other.url) && secure == other.secure;
      }
      return eq;
    }

    @Override public int hashCode() {
      // Equal keys give the same string, so the hash stays consistent with equals.
      return this.toString().hashCode();
    }

    @Override public String toString() {
      return url + ":" + (secure ? "true" : "false");
    }
  }

  public UrlEntry find(String url, boolean secure) throws NotFoundException {
    UrlEntry entry;
    synchronized (byTime) {
      entry = byKey.get(new UrlKey(url, secure));
      if (entry == null) {
        throw new NotFoundException("URL not recently retrieved: " + url);
      }
    }
    return entry;
  }

  /**
   * Records the url as just retrieved; true when it was not recorded yet.
   */
  public boolean add(String url, boolean secure) {
    synchronized (byTime) {
      UrlKey key = new UrlKey(url, secure);
      if (byKey.containsKey(key)) {
        // A repeated add keeps the first entry and its time bucket.
        return false;
      }
      UrlEntry entry = new UrlEntry();
      entry.path = url;
      byKey.put(key, entry);
      // The bucket is whole seconds since the epoch: adds at 1500 ms and 1999 ms share bucket 1.
      Long second = System.currentTimeMillis() / 1000;
      LinkedList<UrlEntry> entries = byTime.get(second);
      if (entries == null) {
        entries = new LinkedList<UrlEntry>();
        byTime.put(second, entries);
      }
      entries.add(entry);
      return true;
    }
  }

  public boolean contains(String url, boolean secure) {
    // Absence is detected through find's NotFoundException.
    try {
      find(url, secure);
      return true;
    } catch (NotFoundException e) {
      return false;
    }
  }
}
