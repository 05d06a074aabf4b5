package app.db.usage;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

/**
 * A table of usage statistics rows.
 */
public class StatisticsTable extends DbTable {
    public StatisticsTable(String tableName, ColumnDefinition[] columnDefinitions) {
        super(tableName, columnDefinitions);
    }
}
