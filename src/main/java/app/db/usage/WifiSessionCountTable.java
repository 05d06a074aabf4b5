/*
 * Declares the wifi_session_count table, with one row per SSID and date. Each row holds secured
 * and unsecured session counts, paired protected and unprotected counts for boosted, dead-zone and
 * accelerated dead-zone sessions, and post tracking fields. getIndexes returns one index on date.
 */
package app.db.usage;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

public class WifiSessionCountTable extends DbTable {
  public WifiSessionCountTable() {
    super("wifi_session_count", buildColumns());
  }

  /**
   * Every column here is not null and has no default, so an insert must supply all fourteen.
   * posted_to_mmc is an INTEGER flag or marker, while attempt_post_to_mmc_date holds a date value.
   * The counters come in protected and unprotected pairs, so a total such as all dead-zone
   * sessions is the sum of both columns of a pair.
   */
  public static ColumnDefinition[] buildColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("_id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("ssid", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("secured_count", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("unsecured_count", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("date", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("posted_to_mmc", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("attempt_post_to_mmc_date", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("protected_boosted_count", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("unprotected_boosted_count", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("boosted_session_state", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("protected_deadzone_count", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("unprotected_deadzone_count", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("protected_deadzone_accelerated_count", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("unprotected_deadzone_accelerated_count", ColumnDefinition.ColumnType.INTEGER, "not null"),
    };
  }

  /**
   * Only date is indexed. Reads by date range can use the index, while lookups by ssid or by the
   * posted_to_mmc flag scan the table.
   */
  public static final String[] indexStatements = new String[] {
          "create index idx_wifi_session_count_date on wifi_session_count(date)",
  };

  @Override
  public String[] getIndexes() {
    return indexStatements;
  }
}
