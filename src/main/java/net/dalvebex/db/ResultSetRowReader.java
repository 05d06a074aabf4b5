/*
 * Adapts a JDBC ResultSet to RowReader. Every read goes to whatever row the cursor is on, so one
 * reader can be reused while the caller advances with next(). The primitive reads return 0 for SQL
 * NULL, as JDBC does; readDouble returns null for it, and isNull checks by way of getObject.
 */
package net.dalvebex.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetRowReader implements RowReader {
    
    public final ResultSet resultSet;
    
    public ResultSetRowReader(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    @Override
    public boolean isNull(String name) throws SQLException {
        return resultSet.getObject(name) == null;
    }

    @Override
    public boolean hasColumn(String name) throws SQLException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        int columns = metaData.getColumnCount();
        // JDBC columns are numbered from 1, so the loop runs up to and including the column count;
        // names are compared ignoring case.
        for (int i = 1; i < columns + 1; ++i) {
            if (name.equalsIgnoreCase(metaData.getColumnName(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long readLongAt(int index) throws SQLException {
        return resultSet.getLong(index);
    }

    @Override
    public int findColumnIndex(String columnName) {
        try {
            return resultSet.findColumn(columnName);
        } catch (SQLException ex) {
            return -1;
        }
    }

    @Override
    public long readLong(String name) throws SQLException {
        // A SQL NULL reads as 0 here, so callers that need to tell it apart should check isNull
        // first.
        return resultSet.getLong(name);
    }

    @Override
    public Double readDouble(String name) throws SQLException {
        // getDouble returns 0.0 for SQL NULL, so wasNull tells a NULL apart and null is returned.
        double value = resultSet.getDouble(name);
        return resultSet.wasNull() ? null : value;
    }

    @Override
    public int readIntAt(int index) throws SQLException {
        return resultSet.getInt(index);
    }

    @Override
    public String readStringAt(int index) throws SQLException {
        return resultSet.getString(index);
    }

    @Override
    public int readInt(String name) throws SQLException {
        return resultSet.getInt(name);
    }

    @Override
    public String readString(String name) throws SQLException {
        return resultSet.getString(name);
    }
}
