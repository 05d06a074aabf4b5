/*
 * Shared by every DAO here: open, close, and runInTransaction with a Work.
 */
package app.billing.prefs;

import java.sql.SQLException;

/**
 * Generic DAO operations
 */
public interface DataAccess {

    void runInTransaction(Work work) throws SQLException;

    void open() throws SQLException;

    void close();
}
