/*
 * Builds a DatabaseProvider from a database URL and a DatabaseSchema.
 */
package net.dalvebex.db;

import app.cache.store2.DatabaseSchema;

public interface DatabaseProviderFactory {
    
    DatabaseProvider createFactory(String dbUrl, DatabaseSchema creator);
}
