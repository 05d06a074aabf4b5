package app.db.usage;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

/**
 * The nvpair_sql table: named counters kept in the database (PrefsDao), one row per key.
 */
public class NvpairTable extends DbTable {
  public NvpairTable() {
    super("nvpair_sql", buildColumns());
  }

  public static ColumnDefinition[] buildColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("_id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("prefs_key", ColumnDefinition.ColumnType.TEXT, "not null unique"),
        new ColumnDefinition("long_value", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("string_value", ColumnDefinition.ColumnType.TEXT, "null")
    };
  }
}
