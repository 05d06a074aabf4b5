/*
 * Collects column values for a row write. Each put method records the value and its Java type
 * under the column name in two LinkedHashMaps and returns this, so calls can be chained. Insertion
 * order is kept, and JdbcDatabase depends on it to line up column names with bound values. Putting
 * the same column again replaces its type and value but keeps its first position. getValues gives
 * a read-only view of the values.
 */
package net.dalvebex.db;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ColumnValues {

    public final Map<String,Class<?>> columnTypes = new LinkedHashMap<String,Class<?>>();
    public final Map<String,Object> values = new LinkedHashMap<String,Object>();

    public Class<?> getColumnType(String columnName) {
        return columnTypes.get(columnName);
    }

    public ColumnValues putBoolean(String columnName, Boolean value) {
        columnTypes.put(columnName, Boolean.class);
        values.put(columnName, value);
        return this;
    }

    public ColumnValues putDouble(String columnName, Double value) {
        columnTypes.put(columnName, Double.class);
        values.put(columnName, value);
        return this;
    }

    public ColumnValues putInteger(String columnName, Integer value) {
        columnTypes.put(columnName, Integer.class);
        values.put(columnName, value);
        return this;
    }    

    public ColumnValues putLong(String columnName, Long value) {
        columnTypes.put(columnName, Long.class);
        values.put(columnName, value);
        return this;
    }

    public ColumnValues putString(String columnName, String value) {
        columnTypes.put(columnName, String.class);
        values.put(columnName, value);
        return this;
    }

    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }
}
