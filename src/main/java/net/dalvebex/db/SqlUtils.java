/*
 * closeQuietly closes a Database and drops any SQLException from it. buildSelectQuery assembles
 * SELECT text from a table, a column list and optional clauses. It passes each clause through
 * StringUtils.trimToNull and adds it only when the result is non-null. selectEach, by contrast,
 * only tests each clause for null.
 */
package net.dalvebex.db;

import app.settings.StringUtils;

import java.sql.SQLException;

public class SqlUtils {

    public static void closeQuietly(Database database) {
        try {
            // Only SQLException is caught; a null database or a runtime exception still
            // propagates.
            database.close();
        } catch (SQLException ex) {
        }
    }

    public static String buildSelectQuery(String table, String[] strings, String where, String groupBY, String having, String orderBy, String limitClause) {
        String sqlText = "SELECT " + StringUtils.join(strings, ", ") + " FROM " + table;
        where = StringUtils.trimToNull(where);
        if (where != null) {
            sqlText += " WHERE " + where;
        }
        groupBY = StringUtils.trimToNull(groupBY);
        if (groupBY != null) {
            sqlText += " GROUP BY " + groupBY;
        }
        having = StringUtils.trimToNull(having);
        if (having != null) {
            sqlText += " HAVING " + having;
        }
        orderBy = StringUtils.trimToNull(orderBy);
        if (orderBy != null) {
            sqlText += " ORDER BY " + orderBy;
        }
        limitClause = StringUtils.trimToNull(limitClause);
        if (limitClause != null) {
            sqlText += " LIMIT " + limitClause;
        }
        return sqlText;
    }
}
