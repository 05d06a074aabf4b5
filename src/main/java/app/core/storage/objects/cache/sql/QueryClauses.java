package app.core.storage.objects.cache.sql;

/**
 * The clauses of a select that has none (SqlUtils.buildSelectQuery leaves out null clauses) and
 * the empty parameter list.
 */
public final class QueryClauses {
    public static final String groupBy = null;
    public static final String having = null;
    public static final String orderBy = null;
    public static final String limit = null;
    public static final String[] noArgs = new String[0];

    private QueryClauses() {
    }
}
