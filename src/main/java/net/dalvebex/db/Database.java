/*
 * The SQL access contract: reads go through RowMapper or RowVisitor callbacks, writes take
 * ColumnValues, and raw statements and Work tasks run directly. Where parameters are given, they
 * are strings bound in array order.
 */
package net.dalvebex.db;

import app.billing.prefs.Work;

import java.sql.SQLException;
import java.util.List;

public interface Database {

    <T> List<T> queryList(final String sqlQuery, final String[] parameters,
            RowMapper<T> rowMapper, boolean useMaster) throws SQLException;

    <T> T queryOne(final String sqlQuery, final String[] parameters,
            RowMapper<T> rowMapper, boolean useMaster) throws SQLException;

    <T> T queryUnique(final String sqlQuery, RowMapper<T> rowMapper) throws SQLException;

    void close() throws SQLException;

    public int update(String table, ColumnValues build, String where, String[] parameters) throws SQLException;

    /**
     * In JdbcDatabase only the where text takes bound parameters; the other clause strings go into
     * the SQL text unchanged.
     */
    void selectEach(String table, String[] strings, String where, String[] parameters,
            String groupBY, String having, String orderBy, String limitClause,
            RowVisitor rowVisitor, boolean useMaster) throws SQLException;

    void executeStatement(String statementText) throws SQLException;

    void flush() throws SQLException;

    /**
     *
     * @return Last insert id
     */
    long insertRow(String table, ColumnValues build) throws SQLException;

    void runTask(Work task) throws SQLException;

    int delete(String table, String where, String[] parameters) throws SQLException;
}
