package net.dalvebex.db;

import java.sql.SQLException;

/**
 * Read-only row access.
 */
public interface RowReader {

    /**
     *
     * @param name Column name
     * @return true if value is null
     */
    boolean isNull(String name) throws SQLException;

    /**
     *
     * @return True if row contains the given column
     */
    boolean hasColumn(String name) throws SQLException;

    /**
     *
     * @param index 1-based column index
     * @return Long value of the column at that index
     */
    long readLongAt(int index) throws SQLException;

    /**
     *
     * @return 1-based column index, or -1 if the index could not be found
     */
    int findColumnIndex(String columnName);

    long readLong(String columnName) throws SQLException;

    Double readDouble(String name) throws SQLException;

    int readIntAt(int index) throws SQLException;

    String readStringAt(int index) throws SQLException;

    int readInt(String columnName) throws SQLException;

    String readString(String columnName) throws SQLException;
}
