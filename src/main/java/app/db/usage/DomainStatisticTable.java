package app.db.usage;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

/**
 * The domain_statistic table: per-domain counters with their last posted copies (last_post_*), and
 * the bonding modes whose ordinals its bond_mode column stores.
 */
public class DomainStatisticTable extends DbTable {

  /**
   * Stored by ordinal in bond_mode, so the order must not change.
   */
  public enum BondingMode {
    WIFI_BONDING_DISABLED,
    WIFI_BONDING_ENABLED,
    DOUBLETAPPED_CELLULAR,
    LOADBALANCED_CELLULAR
  }

  /**
   * Top domains by bytes served from cache; the one parameter is the row limit.
   */
  public static final String TOP_DOMAINS_QUERY = "SELECT domain, sum(bytes_in_total) as bytes_in_total,"
      + " sum(bytes_out_total) as bytes_out_total, sum(bytes_out_from_cache) as bytes_out_from_cache,"
      + " max(update_date) as update_date FROM domain_statistic GROUP BY domain"
      + " ORDER BY bytes_out_from_cache DESC LIMIT ?";

  public DomainStatisticTable() {
    super("domain_statistic", columns());
  }

  public static ColumnDefinition[] columns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("_id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("domain", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("stat_source", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("stat_source_name", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("connection_type", ColumnDefinition.ColumnType.INTEGER, "null"),
        new ColumnDefinition("connection_sub_type", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("is_tunnelled", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("operating_mode", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("is_domain_cached", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("optimization_level", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("server_region_host", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("server_region_port", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("bytes_in_total", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("bytes_in_cachable", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("bytes_out_total", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("bytes_out_cachable", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("bytes_out_from_cache", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("bytes_in_from_cache", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("requests_total", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("requests_blocked", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("requests_cachable", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("doubletapped_connections", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("responses_chunked_processed", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("bytes_in_from_network_chunked_processed", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("open_connections_count", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("open_connections_duration", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("duration_millis", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("duration_millis_from_cache", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("bytes_out_encrypted", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("bytes_in_encrypted", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("bytes_out_non_encrypted", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("bytes_in_non_encrypted", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_bytes_in_total", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_bytes_in_cachable", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_bytes_out_total", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_bytes_out_cachable", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_bytes_out_from_cache", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_bytes_in_from_cache", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_requests_total", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_requests_blocked", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_requests_cachable", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_doubletapped_connections", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_responses_chunked_processed", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_bytes_in_from_network_chunked_processed", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_open_connections_count", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_open_connections_duration", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_duration_millis", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_duration_millis_from_cache", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_bytes_out_encrypted", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_bytes_in_encrypted", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_bytes_out_non_encrypted", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_bytes_in_non_encrypted", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("create_date", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("update_date", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("post_to_mmc_date", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("attempt_post_to_mmc_date", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("requests_served_from_cache", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_requests_served_from_cache", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("original_content_length_from_network", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("compressed_content_length_from_network", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("compressed_requests_total", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("compressed_requests_larger_than_original", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("requests_throttled", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("video_savings", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("video_throttle_rate", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_original_content_length_from_network", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_compressed_content_length_from_network", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_compressed_requests_total", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_compressed_requests_larger_than_original", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_requests_throttled", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_video_savings", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("protection_level", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("forwarded_requests_total", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_forwarded_requests_total", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("network_access_point_id", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("active_network", ColumnDefinition.ColumnType.INTEGER, "null"),
        new ColumnDefinition("doubletap_winners", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_doubletap_winners", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("signal_level", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("bond_mode", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("lb_threshold_diff", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_lb_threshold_diff", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("connections", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_connections", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("dt_switches", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("last_post_dt_switches", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("dns_lookups", ColumnDefinition.ColumnType.INTEGER, "not null default 0")
    };
  }

  public static final String[] indexStatements = new String[] {
      "create index idx_domain_statistic_domain on domain_statistic(domain)",
      "create index idx_domain_statistic_create_date on domain_statistic(create_date)"
  };

  @Override
  public String[] getIndexes() {
    return indexStatements;
  }
}
