package app.core.data.local.db;

/**
 * A table's schema: its name and columns, plus the index and seed statements that run right after
 * it is created (none unless a subclass gives them). toString() is the create table statement.
 */
public class DbTable {

    private final String tableName;
    private final ColumnDefinition[] columnDefinitions;

    public DbTable(String tableName, ColumnDefinition[] columnDefinitions) {
        this.tableName = tableName;
        this.columnDefinitions = columnDefinitions;
    }

    public String getTableName() {
        return tableName;
    }

    public ColumnDefinition[] getColumnDefinitions() {
        return columnDefinitions;
    }

    public String[] getIndexes() {
        return null;
    }

    public String[] getInitializations() {
        return null;
    }

    /**
     * For example "create table t (_id integer primary key autoincrement, name text not null)".
     * Foreign keys come where they stand in the column list, so they are listed last.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("create table ").append(tableName).append(" (");
        for (int i = 0; i < columnDefinitions.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(columnDefinitions[i]);
        }
        return sb.append(")").toString();
    }
}
