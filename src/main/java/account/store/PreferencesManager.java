/*
 * Holds the ActualPreferences object: read it with get or getActualPreferences, write it with
 * savePreferences or updateObject, and register store listeners typed to it. Only get and
 * updateObject declare NotFoundException.
 */
package account.store;

import com.velledex.utilities.exceptions.NotFoundException;

import app.identity.ActualPreferences;
import app.store.api.Listener;
import app.store.api.StoreException;

public interface PreferencesManager {
    void addObjectManagerListener(Listener<ActualPreferences> listener);

    ActualPreferences get() throws StoreException, NotFoundException;

    ActualPreferences getActualPreferences();

    boolean loadsFromBackingStore();

    void savePreferences(ActualPreferences actualPreferences) throws StoreException;

    void updateObject(ActualPreferences actualPreferences) throws StoreException, NotFoundException;
}
