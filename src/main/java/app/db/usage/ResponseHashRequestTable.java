/*
 * Declares the response_hash_request table, which records a request URL and headers together with
 * an optional link to a response_hash row.
 */
package app.db.usage;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;
import app.core.data.local.db.ForeignKeyColumnDefinition;

public class ResponseHashRequestTable extends DbTable {
  public ResponseHashRequestTable() {
    super("response_hash_request", buildColumns());
  }

  /**
   * The hash_id column gets null as its constraint, so it has no not-null rule and may stay unset.
   * The ForeignKeyColumnDefinition entry follows all the plain columns and points hash_id at
   * response_hash(_id).
   */
  public static ColumnDefinition[] buildColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("_id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("request_url", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("request_headers", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("hash_id", ColumnDefinition.ColumnType.INTEGER, null),
        new ForeignKeyColumnDefinition("hash_id", "response_hash", "_id")
    };
  }
}
