/*
 * Turns a storage directory and a database schema into an HSQLDB file JDBC URL, and returns a
 * LazyDatabaseProvider for that URL and schema.
 */
package com.velledex.common.objectstore;

import app.cache.store2.DatabaseSchema;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.DatabaseProviderFactory;
import net.dalvebex.db.LazyDatabaseProvider;

import java.io.File;

/**
 * Creates {@link LazyDatabaseProvider} instances backed by an HSQLDB file database.
 */
public class DriverManagerDatabaseFactoryFactory implements DatabaseProviderFactory {

    @Override
    public DatabaseProvider createFactory(String storeDir, DatabaseSchema databaseDefinition) {
        String filename = databaseDefinition.getDatabaseFilename();
        File databaseFolder = new File(storeDir, filename);
        // With storeDir "/data" and filename "accounts", the URL becomes
        // "jdbc:hsqldb:file:/data/accounts;sql.regular_names=false", resolved against the absolute
        // path.
        String url = "jdbc:hsqldb:file:" + databaseFolder.getAbsolutePath() + (";sql.regular_names=false");
        // Both username and password are passed as null.
        DatabaseProvider dataSource = new LazyDatabaseProvider(
                url,
                null,
                null,
                databaseDefinition);
        return dataSource;
    }
}
