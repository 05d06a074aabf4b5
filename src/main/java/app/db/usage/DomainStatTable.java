package app.db.usage;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

/**
 * The daily_domain_statistic table: bytes served from cache per domain and day.
 */
public class DomainStatTable extends DbTable {
  public DomainStatTable() {
    super("daily_domain_statistic", buildColumns());
  }

  public static ColumnDefinition[] buildColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("_id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("domain", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("timestamp", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("bytes_from_cache", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("connection_type", ColumnDefinition.ColumnType.INTEGER, "null")
    };
  }

  public static final String[] indexStatements = new String[] {
      "create index idx_daily_domain_statistic_timestamp on daily_domain_statistic(timestamp)"
  };

  @Override
  public String[] getIndexes() {
    return indexStatements;
  }
}
