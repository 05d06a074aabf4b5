/*
 * Declares the user_statistics table as a StatisticsTable. It holds one row per stat record, with
 * traffic, cache, encryption, request, Wi-Fi session and network counters, keyed by referer domain
 * and creation date. The default constructor passes the table name and buildColumns upward.
 * getIndexes supplies six single-column indexes.
 */
package app.db.usage;

import app.core.data.local.db.ColumnDefinition;

public class UserStatisticsTable extends StatisticsTable {
  public UserStatisticsTable() {
    super("user_statistics", buildColumns());
  }

  /**
   * Lets a subclass or caller reuse this class with another table name and other columns.
   * getIndexes still returns statements that name user_statistics and its columns, so those must
   * exist for the indexes to apply.
   */
  public UserStatisticsTable(String tableName, ColumnDefinition[] columnDefinitions) {
    super(tableName, columnDefinitions);
  }

  /**
   * Only server_region_host, connection_type and video_throttle_rate allow null. Every other
   * column, including all the byte, time and request counters, is not null and has no default
   * given here, so an insert must supply each of them. For example, a row without bond_mode or
   * dns_lookups is rejected. The plain ColumnDefinition entries carry no foreign keys, so
   * referer_domain is free text.
   */
  public static ColumnDefinition[] buildColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("_id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("referer_domain", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("stat_source", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("optimization_level", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("server_region_host", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("server_region_port", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("bytes_from_cache_total", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("bytes_total", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("cached_request_time", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("non_cached_request_time", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("connection_type", ColumnDefinition.ColumnType.INTEGER, "null"),
        new ColumnDefinition("create_date", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("original_content_length_from_network", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("compressed_content_length_from_network", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("bytes_out_encrypted", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("bytes_in_encrypted", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("bytes_out_non_encrypted", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("bytes_in_non_encrypted", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("requests_throttled", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("video_savings", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("video_throttle_rate", ColumnDefinition.ColumnType.INTEGER, "null"),
        new ColumnDefinition("protection_level", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("requests_total", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("requests_blocked", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("secured_wifi_session_count", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("unsecured_wifi_session_count", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("active_network", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("doubletap_winners", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("dns_lookups", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("bond_mode", ColumnDefinition.ColumnType.INTEGER, "not null")
    };
  }

  /**
   * Each statement indexes a single column. Filtering by referer_domain or create_date can use an
   * index, and so can filtering by any one of the four encrypted or non-encrypted byte counters. A
   * query combining two of these columns can use at most one of the indexes per lookup.
   */
  public static final String[] indexStatements = new String[] {
          "create index idx_user_statistics_referer_domain on user_statistics(referer_domain)",
          "create index idx_user_statistics_create_date on user_statistics(create_date)",
          "create index id_xuser_statistics_bytes_in_encrypted on user_statistics(bytes_in_encrypted)",
          "create index id_xuser_statistics_bytes_out_encrypted on user_statistics(bytes_out_encrypted)",
          "create index id_xuser_statistics_bytes_in_non_encrypted on user_statistics(bytes_in_non_encrypted)",
          "create index id_xuser_statistics_bytes_out_non_encrypted on user_statistics(bytes_out_non_encrypted)"
  };

  @Override
  public String[] getIndexes() {
    return indexStatements;
  }
}
