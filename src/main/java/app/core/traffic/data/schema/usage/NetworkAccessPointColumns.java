package app.core.traffic.data.schema.usage;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

/**
 * The network_access_point table: the Wi-Fi access points and cells seen, with their location and
 * whether they have been posted to the console.
 */
public class NetworkAccessPointColumns extends DbTable {
  public NetworkAccessPointColumns() {
    super("network_access_point", getColumns());
  }

  public static ColumnDefinition[] getColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("_id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("network_access_point_id", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("network_id", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("ap_type", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("cell_type", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("latitude", ColumnDefinition.ColumnType.INTEGER, "null"),
        new ColumnDefinition("longitude", ColumnDefinition.ColumnType.INTEGER, "null"),
        new ColumnDefinition("more_info_client", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("posted_to_mmc", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("attempt_post_to_mmc_date", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("create_date", ColumnDefinition.ColumnType.INTEGER, "not null default 0")
    };
  }
}
