/*
 * Declares the blacklist table of domain/category pairs, with an autoincrement id and a unique
 * index that getIndexes returns to DbTable.
 */
package app.db.blacklist;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

public class BlacklistTable extends DbTable {
  public BlacklistTable() {
    super("blacklist", buildColumns());
  }

  public static ColumnDefinition[] buildColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("domain", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("category", ColumnDefinition.ColumnType.TEXT, "not null"),
    };
  }

  /**
   * A domain may appear under several categories, but not twice under the same one. Another
   * ('example.com','ads') row fails against an existing one, while ('example.com','tracking') is
   * accepted.
   */
  public static final String[] indexStatements = new String[] {
      "create unique index idx_blacklist_domain_category on blacklist(domain,category)"
  };

  @Override
  public String[] getIndexes() {
    return indexStatements;
  }
}
