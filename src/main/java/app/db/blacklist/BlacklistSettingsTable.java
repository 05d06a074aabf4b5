/*
 * Declares the blacklist_settings table, which holds name/value rows as text. The constructor
 * passes the table name and the columns from buildColumns to DbTable. The two overrides return a
 * non-unique index on name and three seed rows.
 */
package app.db.blacklist;

import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;

public class BlacklistSettingsTable extends DbTable {
  public BlacklistSettingsTable() {
    super("blacklist_settings", buildColumns());
  }

  public static ColumnDefinition[] buildColumns() {
    return new ColumnDefinition[] {
        new ColumnDefinition("id", ColumnDefinition.ColumnType.INTEGER, "primary key autoincrement"),
        new ColumnDefinition("name", ColumnDefinition.ColumnType.TEXT, "not null"),
        new ColumnDefinition("value", ColumnDefinition.ColumnType.TEXT, "not null"),
    };
  }

  public static final String[] indexStatements = new String[] {
      "create index idx_blacklist_settings_name on blacklist_settings(name)",
  };

  @Override
  public String[] getIndexes() {
    return indexStatements;
  }

  /**
   * Values are TEXT, so the position seed is the string '0' and the other two settings start
   * empty. The name index is not unique, so the table itself would accept a second row with the
   * same name.
   */
  public static final String[] initStatements = new String[] {
      "insert into blacklist_settings (name,value) values ('installed_version', '')",
      "insert into blacklist_settings (name,value) values ('working_file_name', '')",
      "insert into blacklist_settings (name,value) values ('working_file_position', '0')",
  };

  @Override
  public String[] getInitializations() {
    return initStatements;
  }
}
