/*
 * Keeps the global preferences in this object's memory only, passing them through clone() on both
 * save and load. load needs an earlier init or save; before either, the field is null and load
 * throws a NullPointerException.
 */
package com.velledex.common.objectstore;

import com.velledex.common.config.GlobalConfig;

import app.identity.ActualPreferences;

import java.io.IOException;

/**
 * A store for the global preferences that is not backed by persistent storage.
 *
 */
public class PreferencesStoreTransient implements PreferencesStoreAPI {
    private ActualPreferences preferences;

    public void init(GlobalConfig config) {
        preferences = new ActualPreferences(config);
    }

    @Override
    public ActualPreferences load() throws IOException {
        return (ActualPreferences) preferences.clone();
    }

    @Override
    public void save(ActualPreferences updatedPreferences) throws IOException {
        preferences = (ActualPreferences) updatedPreferences.clone();
    }

    /**
     * Same as init(config), but builds the preferences with the no-argument constructor instead of
     * from a config.
     */
    public void init() {
        preferences = new ActualPreferences();
    }
}
