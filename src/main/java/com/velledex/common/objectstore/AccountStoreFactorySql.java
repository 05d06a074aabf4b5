/*
 * Builds an SQL-backed account repository. It passes the account database definition and the
 * storage directory to the injected provider factory, then wraps the resulting Database in an
 * AccountManagerSql.
 */
package com.velledex.common.objectstore;

import account.store.AccountRepository;
import net.dalvebex.db.Database;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.DatabaseProviderFactory;

import java.io.IOException;
import java.sql.SQLException;

public class AccountStoreFactorySql implements AccountStoreFactory {

    private final DatabaseProviderFactory factoryFactory;

    public AccountStoreFactorySql(DatabaseProviderFactory providerFactory) {
        this.factoryFactory = providerFactory;
    }


    @Override
    public AccountRepository create(String storeDir) throws IOException {
        AccountManagerDatabaseDefinition databaseDefinition = new AccountManagerDatabaseDefinition();
        // The provider factory decides where and how the database lives; see
        // DriverManagerDatabaseFactoryFactory for the file-based case.
        DatabaseProvider databaseProvider = factoryFactory.createFactory(storeDir, databaseDefinition);
        try {
            Database dataSource = databaseProvider.get();
            return new AccountManagerSql(dataSource);
        } catch (SQLException e) {
            // SQLException is wrapped so that failures fit the IOException declared by
            // AccountStoreFactory.
            throw new IOException(e);
        }
    }
}
