/*
 * Declares the resource_statistic table of per-domain, per-resource request and byte counters. It
 * also exposes a ready-built select over those columns, sorted by domain. No index override is
 * given, so the table gets only what DbTable adds by default.
 */
package app.db.usage;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;
import app.settings.StringUtils;

public class ResourceStatisticTable extends DbTable {
  /**
   * The order here differs from buildColumns, where resource_name comes before domain. Positions
   * in results from selectQuery follow this array, with domain at index 1 and resource_name at
   * index 2, not the creation order.
   */
  public static final String[] columnNames =
      new String[] {"_id",
                    "domain",
                    "resource_name",
                    "requests",
                    "bytes_in",
                    "bytes_out",
                    "last_request_date"};

  /**
   * Built once, when the class loads, by joining columnNames with ", ". The table name and sort
   * column are spelled out as literals, so a rename must also be made here.
   */
  public static final String selectQuery = "SELECT " + StringUtils.join(columnNames, ", ") + " " +
                                           "FROM " + "resource_statistic" + " " +
                                           "ORDER BY " + "domain";

  public ResourceStatisticTable() {
    super("resource_statistic", buildColumns());
  }

  public static ColumnDefinition[] buildColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("_id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("resource_name", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("domain", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("requests", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("bytes_in", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("bytes_out", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("last_request_date", ColumnDefinition.ColumnType.INTEGER, "not null")
    };
  }
}
