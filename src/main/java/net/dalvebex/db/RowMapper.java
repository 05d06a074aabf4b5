package net.dalvebex.db;

import java.sql.SQLException;

/**
 * POJO factory interface for rows returned from SQL queries.
 */
public interface RowMapper<T> {

    /**
     * Maps the current row of rowReader to an object.
     */
    T map(RowReader rowReader) throws SQLException;
}
