package net.dalvebex.db;

import e.g.h.a.c0;

import java.sql.SQLException;

public class SqlUtils {

    /**
     * SQLException from close is swallowed. Other exceptions still propagate.
     */
    public static void closeQuietly(Database database) {
        try {
            database.close();
        } catch (SQLException ex) {
        }
    }

    /**
     * Builds the SQL text only. Clause strings are inserted verbatim, so any values must go in as
     * parameters.
     */
    public static String buildSelectQuery(String table, String[] strings, String where, String groupBY, String having, String orderBy, String limitClause) {
        String sqlText = "SELECT " + c0.m(strings, ", ") + " FROM " + table;
        where = c0.r(where);
        if (where != null) {
            sqlText += " WHERE " + where;
        }
        groupBY = c0.r(groupBY);
        if (groupBY != null) {
            sqlText += " GROUP BY " + groupBY;
        }
        having = c0.r(having);
        if (having != null) {
            sqlText += " HAVING " + having;
        }
        orderBy = c0.r(orderBy);
        if (orderBy != null) {
            sqlText += " ORDER BY " + orderBy;
        }
        limitClause = c0.r(limitClause);
        if (limitClause != null) {
            sqlText += " LIMIT " + limitClause;
        }
        return sqlText;
    }
}
