/*
 * Serves the single global preferences object from a PreferencesStoreAPI and caches the last value
 * read or written in the preferences field. getFirst, get and updateObject throw NotFoundException
 * until init or savePreferences fills that field. getActualPreferences instead reloads from the
 * store on every call. Writes replace the cache with a clone and save it straight to the store,
 * but only updateObject notifies the registered listeners. Create and delete always throw
 * UnsupportedOperationException.
 */
package com.velledex.common.objectstore;

import com.velledex.utilities.exceptions.AlreadyExistsException;
import com.velledex.utilities.exceptions.NotFoundException;

import app.store.api.StoreException;
import app.store.api.Listener;
import account.store.PreferencesManager;
import app.identity.ActualPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple reference implementation of an object manager.
 *
 */
public class SimplePreferencesManager implements PreferencesManager {
    private ActualPreferences preferences;
    private final Object lock;
    private final List<Listener<ActualPreferences>> listeners;
    private final PreferencesStoreAPI backingStore;

    public SimplePreferencesManager(PreferencesStoreAPI backingStore) {
        lock = new Object();
        listeners = new ArrayList<>();
        this.backingStore = backingStore;
    }

    /**
     * Read a copy of the current preferences object from persistent storage.
     *
     * @throws StoreException Thrown if a storage exception occurs.
     */
    private void readFromFile() throws StoreException {
        try {
            this.preferences = backingStore.load();
        } catch (IOException e) {
            // Wraps the I/O failure, so callers of the private helpers only have to handle
            // StoreException.
            throw new StoreException(e);
        }
    }

    /**
     * Write the current preferences object in memory to persistent storage.
     *
     * @throws StoreException Thrown if a storage exception occurs.
     */
    private void writeToFile() throws StoreException {
        try {
            backingStore.save(this.preferences);
        } catch (IOException e) {
            throw new StoreException(e);
        }
    }

    @Override
    public void addObjectManagerListener(Listener<ActualPreferences> listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    public void createObject(ActualPreferences object)
            throws StoreException, AlreadyExistsException {
        throw new UnsupportedOperationException("Can't create global preferences.");
    }

    public void deleteObject(ActualPreferences object)
            throws StoreException, NotFoundException {
        throw new UnsupportedOperationException("Can't delete global preferences.");
    }

    @Override
    public ActualPreferences get() throws StoreException, NotFoundException {
        return getFirst();
    }

    @Override
    public ActualPreferences getActualPreferences() {
        synchronized (lock) {
            try {
                // Reloads on every call, so the result reflects whatever the store holds now
                // rather than the cache. This method declares no checked exceptions, so a failed
                // read surfaces as an unchecked IllegalStateException.
                readFromFile();
            } catch (StoreException e) {
                throw new IllegalStateException(e);
            }
            return (ActualPreferences) this.preferences.clone();
        }
    }

    public ActualPreferences[] getAll() throws StoreException {
        synchronized (lock) {
            // Yields zero or one element: an empty array before the cache is filled, otherwise a
            // one-element array holding a clone.
            return preferences != null ? new ActualPreferences[]{(ActualPreferences) preferences.clone()} :
                    new ActualPreferences[]{};
        }
    }

    public ActualPreferences getFirst() throws StoreException, NotFoundException {
        synchronized (lock) {
            if (preferences == null) {
                throw new NotFoundException();
            }
            // Unlike getAll, this returns the cached instance itself, not a clone. It is the same
            // object the manager holds.
            return preferences;
        }
    }

    @Override
    public boolean loadsFromBackingStore() {
        return false;
    }

    /**
     * IOException from the store passes straight through here, unlike readFromFile, which wraps it
     * in StoreException.
     */
    public void init() throws StoreException, IOException {
        this.preferences = backingStore.load();
    }

    @Override
    public void savePreferences(ActualPreferences newObject) throws StoreException {
        // Allow any saves (assuming they are legal), and overwrite previous copies.
        synchronized (lock) {
            // The cache takes the new value before the write is attempted. A StoreException from
            // writeToFile leaves that new value in place.
            this.preferences = (ActualPreferences) newObject.clone();
            writeToFile();
        }
    }

    @Override
    public void updateObject(ActualPreferences newObject)
            throws StoreException, NotFoundException {
        synchronized (lock) {
            if (preferences == null) {
                throw new NotFoundException();
            }

            this.preferences = (ActualPreferences) newObject.clone();
            writeToFile();

            // Listeners receive newObject, the caller's argument, not the clone in the cache. They
            // run while the lock is held. A listener that throws stops the loop for the rest,
            // after the store write has already happened.
            for (Listener<ActualPreferences> listener : listeners) {
                listener.onUpdate(newObject);
            }

        }
    }
}
