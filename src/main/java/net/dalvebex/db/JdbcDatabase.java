/*
 * Implements Database over a single JDBC Connection supplied by the caller. Each read prepares a
 * statement and binds any string parameters from index 1 in order. It wraps the ResultSet in a
 * ResultSetRowReader and closes the result set and statement in nested finally blocks. update,
 * insertRow, selectEach and delete assemble SQL text from the table name and clause strings, and
 * bind only column values and parameters. executeStatement rewrites schema keywords before it runs
 * the text.
 */
package net.dalvebex.db;

import app.billing.prefs.Work;
import app.settings.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JdbcDatabase implements Database {
    
    /**
     * Shared by every call; no method in this class closes it.
     */
    public final Connection connection;

    public JdbcDatabase(Connection connection) {
        this.connection = connection;
    }
    
    @Override
    public <T> List<T> queryList(String sqlQuery, String[] parameters,
            RowMapper<T> rowMapper, boolean useMaster) throws SQLException {
        // A null parameters array binds nothing, so the query must then have no placeholders.
        PreparedStatement  statement = connection.prepareStatement(sqlQuery);
        try {
            if (parameters != null) {
                int i = 1;
                for (String parameter : parameters) {
                    statement.setString(i++, parameter);
                }
            }
            ResultSet resultSet = statement.executeQuery();
            try {
                // One reader serves all rows because it reads whatever row next() last moved to; a
                // mapper must not keep it after map returns.
                RowReader rowReader = new ResultSetRowReader(resultSet);
                // When there are no rows the result is an empty list, not null.
                List<T> result = new LinkedList<T>();
                while (resultSet.next()) {
                    result.add(rowMapper.map(rowReader));
                }
                return result;
            } finally {
                resultSet.close();
            }
        } finally {
            statement.close();
        }
    }

    @Override
    public <T> T queryOne(String sqlQuery, String[] parameters, RowMapper<T> rowMapper, boolean useMaster)
            throws SQLException {
        PreparedStatement  statement = connection.prepareStatement(sqlQuery);
        try {
            if (parameters != null) {
                int i = 1;
                for (String parameter : parameters) {
                    statement.setString(i++, parameter);
                }
            }
            ResultSet resultSet = statement.executeQuery();
            try {
                // Only the first row is mapped and any others are ignored; with no rows the result
                // is null, the same as a mapper that returns null.
                return resultSet.next() ? rowMapper.map(new ResultSetRowReader(resultSet)) : null;
            } finally {
                resultSet.close();
            }
        } finally {
            statement.close();
        }
    }

    @Override
    public <T> T queryUnique(String sqlQuery, RowMapper<T> rowMapper) throws SQLException {
        // A plain Statement runs sqlQuery as written, with no parameter binding.
        Statement statement = connection.createStatement();
        try {
            ResultSet resultSet = statement.executeQuery(sqlQuery);
            try {
                if (resultSet.next()) {
                    return rowMapper.map(new ResultSetRowReader(resultSet));
                }
            } finally {
                resultSet.close();
            }
        } finally {
            statement.close();
        }
        // Reached only when the result set had no row, after both finally blocks have closed their
        // resources.
        throw new SQLException("No result for query.");
    }

    @Override
    public void close() throws SQLException {
    }

    @Override
    public int update(String table, ColumnValues build, String where, String[] parameters) throws SQLException {
        StringBuilder statementText = new StringBuilder();
        statementText.append("UPDATE ");
        statementText.append(table);
        statementText.append(" SET ");
        // For example, putLong("a", …).putString("b", …) on table t with where "id = ?" builds
        // "UPDATE t SET a = ?,b = ? WHERE id = ?".
        for (Map.Entry<String,Object> entry : build.getValues().entrySet()) {
            statementText.append(entry.getKey());
            statementText.append(" = ?,");
        }
        // Drops the comma left after the last column.
        if (statementText.charAt(statementText.length() - 1) == ',') {
            statementText.deleteCharAt(statementText.length() - 1);
        }
        // With where null, the statement has no WHERE clause and updates every row of the table.
        if (where != null) {
            statementText.append(" WHERE ").append(where);
        }

        PreparedStatement statement = connection.prepareStatement(statementText.toString());
        try {
            int index = 1;
            // Column values take indexes 1 to n and the where parameters follow from n+1, matching
            // the order of placeholders in the text; both loops see the same LinkedHashMap order.
            for (Map.Entry<String,Object> entry : build.getValues().entrySet()) {
                // setObject leaves the SQL type to the driver; the types recorded in ColumnValues
                // are not consulted.
                statement.setObject(index++, entry.getValue());
            }
            if (parameters != null) {
                for (String parameter : parameters) {
                    statement.setString(index++, parameter);
                }
            }
            return statement.executeUpdate();
        } finally {
            statement.close();
        }
    }

    @Override
    public void selectEach(String table, String[] selectList, String where, String[] parameters, String groupBY, String having, String orderBy, String limitClause, RowVisitor rowVisitor, boolean useMaster) throws SQLException {
        StringBuilder statementText = new StringBuilder();
        // Every clause string is appended as given; only the parameters are bound.
        statementText.append("SELECT ").append(StringUtils.join(selectList, ", "));
        statementText.append(" FROM ").append(table);
        if (where != null) {
            statementText.append(" WHERE ").append(where);
        }
        if (groupBY != null) {
            statementText.append(" GROUP BY ").append(groupBY);
        }
        if (having != null) {
            statementText.append(" HAVING ").append(having);
        }
        if (orderBy != null) {
            statementText.append(" ORDER BY ").append(orderBy);
        }
        if (limitClause!= null) {
            statementText.append(" LIMIT ").append(limitClause);
        }
        PreparedStatement statement = connection.prepareStatement(statementText.toString());
        try {
            if (parameters != null) {
                int i = 1;
                for (String parameter : parameters) {
                    statement.setString(i++, parameter);
                }
            }
            ResultSet resultSet = statement.executeQuery();
            try {
                RowReader reader = new ResultSetRowReader(resultSet); 
                while (resultSet.next()) {
                    rowVisitor.visit(this, reader);
                }
            } finally {
                resultSet.close();
            }
        } finally {
            statement.close();
        }
    }

    /**
     * Rewrites are plain case-sensitive text replacements, so "INTEGER" or "TEXT" in upper case
     * pass through unchanged, and the word boundaries keep words such as "context" intact. For
     * example, "id integer primary key autoincrement, name text" becomes "id bigint GENERATED BY
     * DEFAULT AS IDENTITY PRIMARY KEY, name LONGVARCHAR".
     */
    @Override
    public void executeStatement(String statementText) throws SQLException {
        // Rewrite primary key autoincrement as an identity column
        statementText = statementText.replace("primary key autoincrement", "GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY");
        
        // Use LONGVARCHAR instead of text
        statementText = statementText.replaceAll("\\btext\\b", "LONGVARCHAR");
        
        // Use 64 bit integers instead of 32 bit whenever 'integer' is specified
        statementText = statementText.replaceAll("\\binteger\\b", "bigint");
        Statement statement = connection.createStatement();
        try {
            statement.executeUpdate(statementText);
        } finally {
            statement.close();
        }
    }

    @Override
    public void flush() throws SQLException {
    }

    @Override
    public long insertRow(String table, ColumnValues build) throws SQLException {
        List<String> columnNames = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        // One "?" per column; putString("ssid", …).putLong("date", …) on table t builds "INSERT
        // INTO t (ssid, date) VALUES (?, ?)".
        for (Map.Entry<String,Object> entry : build.getValues().entrySet()) {
            columnNames.add(entry.getKey());
            values.add("?");
        }
        String qualifyingColumns = StringUtils.join(columnNames, ", ");
        String parameterList = StringUtils.join(values, ", ");
        String statementText = "INSERT INTO " + table + " ("
                + qualifyingColumns + ") VALUES (" + parameterList + ")";
        // RETURN_GENERATED_KEYS asks the driver to report the key created by the insert.
        PreparedStatement statement = connection.prepareStatement(statementText, Statement.RETURN_GENERATED_KEYS);
        try {
            int index = 1;
            for (Map.Entry<String,Object> entry : build.getValues().entrySet()) {
                statement.setObject(index++, entry.getValue());
            }
            statement.executeUpdate();
            ResultSet generatedKey = statement.getGeneratedKeys();
            // Returns the first column of the generated-key row, or 0 when the driver reports
            // none.
            return !generatedKey.next() ? 0 : generatedKey.getLong(1);
        } finally {
            statement.close();
        }
    }

    @Override
    public void runTask(Work task) throws SQLException {
        // Runs the task on the calling thread; this method starts no transaction.
        task.execute();
    }

    @Override
    public int delete(String table, String where, String[] parameters) throws SQLException {
        // With where null, the statement deletes every row of the table.
        String statementText = "DELETE from " + table;
        if (where != null) {
            statementText += " WHERE " + where;
        }
        PreparedStatement statement = connection.prepareStatement(statementText);
        try {
            if (parameters != null) {
                int i = 1;
                for (String parameter : parameters) {
                    statement.setString(i++, parameter);
                }
            }
            return statement.executeUpdate();
        } finally {
            statement.close();
        }
    }
}
