package com.velledex.common.objectstore;

import app.identity.ActualPreferences;

import java.io.IOException;

public interface PreferencesStoreAPI {

    /**
     * Loads the application preferences.
     * @return The application preferences.
     */
    ActualPreferences load() throws IOException;
    /**
     * Persists every field that load() reads back.
     */
    void save(ActualPreferences preferences) throws IOException;


}
