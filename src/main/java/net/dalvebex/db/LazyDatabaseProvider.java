/*
 * Hands out one cached JdbcDatabase for the given URL and credentials and opens it through
 * DriverManager. The schema object receives that database so it can create the tables, and later
 * calls return the same instance.
 */
package net.dalvebex.db;

import app.cache.store2.DatabaseSchema;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens the JDBC connection on first use and creates the tables then.
 */
public class LazyDatabaseProvider implements DatabaseProvider {
    
    public final String url;
    public final String user;
    public final String password;
    public final DatabaseSchema tableCreator;    
    public Database cachedConnection;
    
    public LazyDatabaseProvider(String url, String user, String password, DatabaseSchema tableCreator) {
        this.url = url;
        this.user = user;
        this.password = password;
        this.tableCreator = tableCreator;
    }

    @Override
    public synchronized Database get() throws SQLException {
        if (cachedConnection == null) {
            cachedConnection = new JdbcDatabase(DriverManager.getConnection(url, user, password));
            // The field is set before createTables runs, so if table creation throws, the next get
            // returns the cached database without trying again.
            tableCreator.createTables(cachedConnection);
        }
        return cachedConnection;
    }
}
