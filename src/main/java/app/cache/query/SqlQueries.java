package app.cache.query;

import java.util.List;

/**
 * Static builders for SQL text; the "?" placeholders must be bound by the caller in the order they
 * appear.
 */
public class SqlQueries {
     public static String accountFilter(List<String> accounts){
        String acctUid = "acct_uid";
        // Binds one "?" for acct_uid and then ANDs the parenthesised OR chain, so the account
        // applies to every key.
        return acctUid + " = ? and (" + buildOrClause(accounts) + ")";
    }

    public static String[] rowCountProjection() {
        return new String[] { "count(*) as " + rowsColumnName() };
    }

    public static String rowsColumnName() {
        return "rows";
    }

    public static String totalUsageColumnName() {
        return "totalusage";
    }

    public static String usageSumQuery() {
        StringBuilder sb = new StringBuilder();
        // One "?" to bind, the account uid; grouping by the filtered column yields at most one
        // row.
        sb.append("select sum(").append("file_size").append(") as ").append(totalUsageColumnName())
                .append(" from ").append("account_sorted_file_list")
                .append(" where ").append("acct_uid").append(" = ?")
                .append(" group by ").append("acct_uid");

        return sb.toString();
    }

    public static String settingValueQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("select ").append("value").append(" from ").append("settings")
                .append(" where ").append("setting").append(" = ?");

        return sb.toString();
    }

    /**
     * Yields "lookup_key='a' or lookup_key='b'" for [a, b]; an empty list yields an empty string,
     * and a null key becomes the literal 'null'.
     */
    public static String buildOrClause(List<String> keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append("lookup_key");
            sb.append("=");
            // single quotes are doubled so a key cannot end the SQL literal
            sb.append("'").append(String.valueOf(key).replace("'", "''")).append("'");
            sb.append(" or ");
        }
        //remove the final sql or clause
        if (keys.size() > 0) {
            // Drops the last three characters, "or ", leaving the trailing space from the final "
            // or ".
            sb.delete(sb.length()-3, sb.length());
        }
        return sb.toString();
    }
}
