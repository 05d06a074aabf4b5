package app.core.traffic.data.schema.usage;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

/**
 * The products table: the products offered for sale, as ProductDao writes and reads them.
 */
public class ProductColumns extends DbTable {
  public ProductColumns() {
    super("products", getColumns());
  }

  public static ColumnDefinition[] getColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("_id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("product_id", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("product_name", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("oid", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("short_description", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("long_description", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("terms_and_conditions", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("product_category", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("product_billing", ColumnDefinition.ColumnType.TEXT, "null"),
        new ColumnDefinition("create_date", ColumnDefinition.ColumnType.INTEGER, "not null default 0"),
        new ColumnDefinition("update_date", ColumnDefinition.ColumnType.INTEGER, "not null default 0")
    };
  }
}
