package net.dalvebex.db;

import java.sql.SQLException;

/**
 * Simple callback interface for SQL query rows.
 */
public interface RowVisitor {

    /**
     * Called once per row while the cursor is positioned on it.
     */
    boolean visit(Database database, RowReader rowReader) throws SQLException;
}
