/*
 * Declares the response_hash table, which stores a hash and a size per account uid. A three-column
 * index is returned through getIndexes.
 */
package app.db.usage;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

public class ResponseHashTable extends DbTable {
  public ResponseHashTable() {
    super("response_hash", buildColumns());
  }

  public static ColumnDefinition[] buildColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("_id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("account_uid", ColumnDefinition.ColumnType.INTEGER, "not null"),
        new ColumnDefinition("response_hash", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("response_size", ColumnDefinition.ColumnType.INTEGER, "not null")
    };
  }

  /**
   * Column order matters for this index. Lookups on account_uid alone, on account_uid plus
   * response_hash, or on all three can use it. A lookup on response_hash or response_size without
   * account_uid cannot.
   */
  public static final String[] indexStatements = new String[] {
      "create index idx_response_hash_account_uid_response_hash_response_size on response_hash(account_uid,response_hash,response_size)"
  };

  @Override
  public String[] getIndexes() {
    return indexStatements;
  }
}
