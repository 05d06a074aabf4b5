package app.db.cache;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

/**
 * The cache_usage table: bytes served from cache per key and date (a CacheUsageRecord per row).
 */
public class CacheUsageTable extends DbTable {
  public CacheUsageTable() {
    super("cache_usage", buildColumns());
  }

  public static ColumnDefinition[] buildColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("_id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("key", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("date_millis", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("bytes_from_cache", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("connection_type", ColumnDefinition.ColumnType.INTEGER, "null")
    };
  }
}
