package app.cache.store2;

/**
 * Clause values for SqlUtils.buildSelectQuery and the query methods that a DAO leaves out: null
 * leaves the clause out of the statement, and no selection arguments are bound.
 */
public final class QueryClauses {
    public static final String GROUP_BY = null;
    public static final String HAVING = null;
    public static final String ORDER_BY = null;
    public static final String LIMIT = null;
    public static final String[] NO_SELECTION_ARGS = null;

    private QueryClauses() {
    }
}
