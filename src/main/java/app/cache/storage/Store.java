package app.cache.storage;

import com.velledex.utilities.exceptions.NotFoundException;

import app.identity.ActualPreferences;
import app.store.api.StoreException;

/**
 * Access to preferences that may be held in memory between refreshes.
 */
public interface Store {
  /**
   * Updates the internal knowledge from the backing store
   */
  void refresh() throws StoreException, NotFoundException;
  
  /**
   * Gets the internal knowledge
   * 
   * @throws NotFoundException if the preferences are not found
   */
  ActualPreferences get() throws StoreException, NotFoundException;

  /**
   * Returns true if this store will load the preferences from a backing
   * store
   */
  boolean loadsFromBackingStore();
}
