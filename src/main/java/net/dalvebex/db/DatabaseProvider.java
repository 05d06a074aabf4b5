package net.dalvebex.db;

import java.sql.SQLException;

/**
 * Supplies a {@link Database}.
 */
public interface DatabaseProvider {
    
    /**
     * Returns a Database, opening it if needed.
     */
    Database get() throws SQLException;
}
