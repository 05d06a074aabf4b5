/*
 * Holds the account repository and a preferences manager built over a PreferencesStoreAPI, and
 * hands them out to callers. initialize only initializes the preferences manager; the handle is
 * stored by putHandle and returned by getHandle.
 */
package com.velledex.common.objectstore;

import com.velledex.common.config.GlobalConfig;

import app.store.api.Handle;
import app.store.api.StoreException;
import app.store.api.StoreManager;
import account.store.AccountRepository;
import account.store.PreferencesManager;

import java.io.IOException;

public class ObjectStoreManager implements StoreManager {
    private final SimplePreferencesManager preferencesManager;
    private final AccountRepository accountManager;

    private Handle handle;

    /**
     * Leaves both managers null, so their getters return null from an instance built this way.
     */
    public ObjectStoreManager() {
        preferencesManager = null;
        accountManager = null;

    }

    public ObjectStoreManager(PreferencesStoreAPI storeAPI, AccountRepository accountManager) {
        preferencesManager = new SimplePreferencesManager(storeAPI);
        this.accountManager = accountManager;
    }

    /**
     * Reports an empty string and clears nothing.
     */
    @Override
    public String clearBackups() {
        return "";
    }


    @Override
    public AccountRepository getAccountManager() {
        return accountManager;
    }

    @Override
    public Handle getHandle() throws StoreException {
        return handle;
    }

    @Override
    public long getSize() {
        // Always reports a size of zero.
        return 0;
    }

    @Override
    public PreferencesManager getPreferencesManager() {
        return preferencesManager;
    }

    /**
     * The three parameters are ignored. Checked failures from preferencesManager.init are rethrown
     * as IllegalStateException.
     */
    @Override
    public void initialize(
            boolean useUnprotectedStorage,
            boolean clean,
            GlobalConfig config) {
        try {
            preferencesManager.init();
        } catch (StoreException e) {
            throw new IllegalStateException(e);
        } catch (IOException e2) {
            throw new IllegalStateException(e2);
        }
    }

    @Override
    public void putHandle(Handle handle) throws StoreException {
        this.handle = handle;
    }

    @Override
    public void deinitialize()  {
    }
}
