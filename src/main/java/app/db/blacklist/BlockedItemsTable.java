/*
 * Declares the blocked_items table of block dates and counts, indexed on block_date through
 * getIndexes.
 */
package app.db.blacklist;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

public class BlockedItemsTable extends DbTable {
  public BlockedItemsTable() {
    super("blocked_items", buildColumns());
  }

  public static ColumnDefinition[] buildColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("block_date", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("block_count", ColumnDefinition.ColumnType.INTEGER, "not null"),
    };
  }

  /**
   * The non-unique index on block_date serves range or ordered reads by date, and it allows
   * several rows to share the same date.
   */
  public static final String[] indexStatements = new String[] {
      "create index idx_blocked_items_block_date on blocked_items(block_date)",
  };

  @Override
  public String[] getIndexes() {
    return indexStatements;
  }
}
