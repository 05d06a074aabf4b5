package app.db.cache;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

/**
 * The cache_date table: the dates (as ids, a CacheDate per row) for which cache usage is kept.
 */
public class CacheDateTable extends DbTable {
  public CacheDateTable() {
    super("cache_date", buildColumns());
  }

  public static ColumnDefinition[] buildColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("_id", ColumnDefinition.ColumnType.INTEGER, "primary key")
    };
  }
}
