/*
 * A unit of database work, run by runInTransaction, that may throw SQLException.
 */
package app.billing.prefs;

import java.sql.SQLException;

public interface Work {
    void execute() throws SQLException;
}
