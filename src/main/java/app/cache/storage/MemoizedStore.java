/*
 * Caches the preferences read from a PreferencesManager: refresh reloads them, and get returns the
 * cached copy. Both are synchronized, so a get waits while a refresh runs.
 */
package app.cache.storage;

import com.velledex.utilities.exceptions.NotFoundException;

import app.identity.ActualPreferences;
import app.store.api.StoreException;
import account.store.PreferencesManager;

public class MemoizedStore implements Store {
  public final PreferencesManager source;
  public ActualPreferences cached = null;

  public MemoizedStore(PreferencesManager source) {
    this.source = source;
  }

  @Override
  synchronized public void refresh() throws StoreException, NotFoundException {
    // If source.get() throws, the previous cached value stays.
    cached = source.get();
  }

  @Override
  synchronized public ActualPreferences get() throws StoreException, NotFoundException {
    // Falls back to the source until refresh() has stored a value
    return cached == null ? source.get() : cached;
  }

  @Override
  public boolean loadsFromBackingStore() {
    return source.loadsFromBackingStore();
  }
}
