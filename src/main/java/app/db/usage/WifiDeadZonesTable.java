/*
 * Declares the wifi_dead_zones table, which logs an SSID and BSSID with a position and a switch
 * count at a date. It also keeps two post-tracking dates. getIndexes returns four indexes covering
 * the ssid, position, date and post date lookups.
 */
package app.db.usage;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

public class WifiDeadZonesTable extends DbTable {
  public WifiDeadZonesTable() {
    super("wifi_dead_zones", buildColumns());
  }

  /**
   * Latitude, longitude and altitude are TEXT, so comparisons and index order on them are
   * string-based. For example, '10.5' sorts before '9.2'. Both post dates are not null, so an
   * insert must give them a value even before any posting happens.
   */
  public static ColumnDefinition[] buildColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("_id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("date", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("ssid", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("bssid", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("latitude", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("longitude", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("altitude", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("numPrimarySwitchesToCell", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("post_to_mmc_date", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("attempt_post_to_mmc_date", ColumnDefinition.ColumnType.INTEGER, "not null")
    };
  }

  /**
   * The position index covers latitude, longitude and altitude in that order. It helps lookups
   * that fix latitude first, but not searches on longitude or altitude alone.
   */
  public static final String[] indexStatements = new String[] {
      "create index idx_wifi_dead_zones_ssid on wifi_dead_zones(ssid)",
      "create index idx_wifi_dead_zones_latitude_longitude_altitude on wifi_dead_zones(latitude,longitude,altitude)",
      "create index idx_wifi_dead_zones_date on wifi_dead_zones(date)",
      "create index idx_wifi_dead_zones_post_to_mmc_date on wifi_dead_zones(post_to_mmc_date)",
  };

  @Override
  public String[] getIndexes() {
    return indexStatements;
  }
}
