/*
 * Declares the blacklisted_domains_seen table, which keeps one counter row per domain and
 * is_blocked value. The constructor hands the name and buildColumns to DbTable, and getIndexes
 * supplies the unique key that enforces one row per pair.
 */
package app.db.blacklist;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

public class BlacklistedDomainsSeenTable extends DbTable {
  public BlacklistedDomainsSeenTable() {
    super("blacklisted_domains_seen", buildColumns());
  }

  /**
   * Only last_post_seen_count and post_to_mmc_date allow null. A row can therefore be inserted
   * with only the domain, count, flag and last_seen, and those two columns filled in later.
   */
  public static ColumnDefinition[] buildColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("domain", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("seen_count", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("is_blocked", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("last_seen", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("last_post_seen_count", ColumnDefinition.ColumnType.INTEGER, "null"),
        new ColumnDefinition("post_to_mmc_date", ColumnDefinition.ColumnType.INTEGER, "null"),
    };
  }

  /**
   * The unique key is the pair, so a domain may have one row for each distinct is_blocked value. A
   * second insert with the same domain and the same flag fails.
   */
  public static final String[] indexStatements = new String[] {
      "create unique index idx_blacklisted_domains_seen_domain_is_blocked on blacklisted_domains_seen(domain,is_blocked)"
  };

  @Override
  public String[] getIndexes() {
    return indexStatements;
  }
}
