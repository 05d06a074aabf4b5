/*
 * Declares the server_quota_tracking table, which holds a single quota_remaining counter seeded
 * with 0 through getInitializations.
 */
package app.db.usage;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

public class ServerQuotaTrackingTable extends DbTable {
  public ServerQuotaTrackingTable() {
    this("server_quota_tracking", buildColumns());
  }

  /**
   * Lets a caller supply another name and other columns. initStatements still insert into
   * server_quota_tracking by name.
   */
  public ServerQuotaTrackingTable(String tableName, ColumnDefinition[] columnDefinitions) {
    super(tableName, columnDefinitions);
  }

  public static ColumnDefinition[] buildColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("_id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("quota_remaining", ColumnDefinition.ColumnType.INTEGER, "not null"),
    };
  }

  /**
   * Seeds exactly one row with quota_remaining 0, so reads and updates have a row to act on from
   * the start.
   */
  public static final String[] initStatements = new String[] {
      "insert into server_quota_tracking (quota_remaining) values (0)",
  };

  @Override
  public String[] getInitializations() {
    return initStatements;
  }
}
