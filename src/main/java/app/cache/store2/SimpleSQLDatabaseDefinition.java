/*
 * Describes a SQL database schema as a name, a file name, a version and a fixed list of table
 * definitions, and applies it to a Database. Creation runs each table's create statement, then its
 * index statements, then its initialization statements, inside one runTask call per table.
 * Dropping issues DROP TABLE IF EXISTS for each table and logs failures instead of throwing.
 * Validation probes every column of every table and adds missing ones with ALTER TABLE, so
 * checking validity can also change the schema.
 */
package app.cache.store2;

import com.velledex.utilities.logging.MoboLogger;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

import app.billing.prefs.Work;
import net.dalvebex.db.Database;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;
import app.core.data.local.db.ColumnDefinition;
import app.core.data.local.db.DbTable;
import app.core.data.local.db.ForeignKeyColumnDefinition;

public abstract class SimpleSQLDatabaseDefinition implements DatabaseSchema {

  /**
   * Matched as a substring of SQL error messages to spot an ALTER that failed only because the
   * column already exists.
   */
  public static final String ERROR_DUPLICATE_COLUMN = "duplicate column";
  public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(SimpleSQLDatabaseDefinition.class.getSimpleName());

  private final String databaseName;
  private final String databaseFilename;
  private final int databaseVersion;

  private final List<DbTable> databaseTables;

  public SimpleSQLDatabaseDefinition(final String databaseName, final String databaseFilename,
      final int databaseVersion, final DbTable[] tables) {
    this.databaseName = databaseName;
    this.databaseFilename = databaseFilename;
    this.databaseVersion = databaseVersion;
    // The array is cloned before wrapping, so later writes to the caller's array cannot change the
    // table list, and the list itself rejects changes. A null array throws here.
    this.databaseTables = Collections.unmodifiableList(Arrays.asList(tables.clone()));
  }

  private boolean doesColumnExist(final Database db, final DbTable table, final ColumnDefinition column) {
    String sql;
    try {
      // Reads at most one row just to see the result's column names. A findColumnIndex result of
      // -1 means the column is absent.
      sql = "SELECT * FROM " + table.getTableName() + " LIMIT 0,1";
      if (db.queryUnique(sql, new RowMapper<Boolean>() {
        @Override
        public Boolean map(final RowReader r) {
          return r.findColumnIndex(column.getColumnName()) != -1;
        }
      })) {
        return true;
      }
    } catch (Exception e) {
      // A message containing this text is treated as an empty probe result, for example on an
      // empty table. It is not logged, and the method falls through to the ALTER attempt below.
      if (!e.getMessage().contains("No result from query")) {
        LOGGER.error("doesColumnExist() " + table.getTableName() + " error querying for column: " + column.getColumnName(), e);
      }
    }

    // Handle foreign key references
    if (column instanceof ForeignKeyColumnDefinition) {
      final ForeignKeyColumnDefinition fkColumn = (ForeignKeyColumnDefinition) column;
      try {
        // For a foreign-key column, the referenced table is also probed for the referenced column.
        sql = "SELECT * FROM " + fkColumn.getReferenceTableName() + " LIMIT 0,1";
        if (db.queryUnique(sql, new RowMapper<Boolean>() {
          @Override
          public Boolean map(final RowReader r) {
            return r.findColumnIndex(fkColumn.getReferenceColumnName()) != -1;
          }
        })) {
          return true;
        }
      } catch (Exception e) {
        if (!e.getMessage().contains("No result from query")) {
          LOGGER.error("doesColumnExist() " + table.getTableName() + " error querying for Foreign Key column: " + column.getColumnName(), e);
        }
      }
      // The referenced column is added as a nullable integer. Success and a duplicate-column error
      // both count as present, so this branch returns true whether the column was just created or
      // was already there.
      sql = "alter table " + fkColumn.getReferenceTableName() + " add column " + fkColumn.getReferenceColumnName() + " integer null";
      try {
        db.executeStatement(sql);
        return true;
      } catch (SQLException e2) {
        if (e2.getMessage().contains(ERROR_DUPLICATE_COLUMN)) {
          return true;
        } else {
          LOGGER.error("doesColumnExist() Error executing the following statement: " + sql, e2);
        }
      }
    } else {
      // When the probe above got no row, this ALTER decides the result: a duplicate-column error
      // proves the column exists and yields true.
      sql = "alter table " + table.getTableName() + " add column " + column.getColumnName() + " " + column.getColumnType().getType() + " null";
      try {
        db.executeStatement(sql);
        LOGGER.debug("doesColumnExist() Altering table with new column was missing: " + sql);
        // The column was missing: it has been added now, but the table is still reported as not valid
        return false;
      } catch (SQLException e2) {
        if (e2.getMessage().contains(ERROR_DUPLICATE_COLUMN)) {
          return true;
        } else {
          LOGGER.error("doesColumnExist() Error executing the following statement: " + sql, e2);
        }
      }
    }
    return false;
  }

  public void createTable(final Database db, final DbTable table) throws SQLException {
    // Indexes and initialization statements refer to the table, so the create statement must run
    // first. All three steps go through a single runTask call for this table.
    db.runTask(new Work() {
      @Override
      public void execute() throws SQLException {
        // Execute the Create Table Statement
        db.executeStatement(table.toString());

        // Execute the Table Indexes
        if (table.getIndexes() != null) {
          for (final String indexSql : table.getIndexes()) {
            db.executeStatement(indexSql);
          }
        }

        // Run Initialization SQL
        if (table.getInitializations() != null) {
          for (final String s : table.getInitializations()) {
            db.executeStatement(s);
          }
        }
      }
    });
  }

  @Override
  public void createTables(final Database db) throws SQLException {
    // Tables are created in definition order. An exception from one table stops the loop and
    // leaves the later tables uncreated.
    for (final DbTable table : getTableDefinitions()) {
      createTable(db, table);
    }
  }

  @Override
  public void dropTables(final Database db) {
    for (final DbTable table : getTableDefinitions()) {
      try {
        // IF EXISTS lets this run where some tables were never created. Any other failure is
        // logged and the loop moves on.
        db.executeStatement("DROP TABLE IF EXISTS " + table.getTableName());
        LOGGER.debug("dropTables() Table dropped successfully {}", table.getTableName());
      } catch (SQLException e) {
        LOGGER.error("dropTables() table drop error", e);
      }
    }
  }

  @Override
  public final String getDatabaseFilename() {
    return this.databaseFilename;
  }

  @Override
  public final String getDatabaseName() {
    return this.databaseName;
  }

  @Override
  public final int getDatabaseVersion() {
    return this.databaseVersion;
  }

  public List<DbTable> getTableDefinitions() {
    return this.databaseTables;
  }

  @Override
  public boolean isValid(final Database db) {

    // Every column is checked without stopping at the first failure, so one call adds all missing
    // columns. Example: a table whose column was missing gets it added but is reported Invalid, so
    // this call returns false, while a later call sees the column and can return true.
    boolean isValid = true;

    for (final DbTable t : getTableDefinitions()) {
      Boolean tableValid = true;
      for (final ColumnDefinition c : t.getColumnDefinitions()) {
        if (Boolean.valueOf(doesColumnExist(db, t, c)) == false) {
          LOGGER.warn("SimpleSQLDatabaseDefinition.isValid() {} table does NOT contain column: {} ", t.getTableName(), c.getColumnName());
          tableValid = false;
        }
      }

      LOGGER.debug("SimpleSQLDatabaseDefinition.isValid() Table: {} = {}", t.getTableName(), tableValid ? "Valid" : "Invalid");
      isValid &= tableValid;
    }
    return isValid;
  }
}
