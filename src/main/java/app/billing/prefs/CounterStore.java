/*
 * Declares reading and writing a single long counter, both throwing SQLException.
 */
package app.billing.prefs;

import java.sql.SQLException;

public interface CounterStore extends DataAccess {
    long getCounter() throws SQLException;
    void setCounter(long counter) throws SQLException;
}
