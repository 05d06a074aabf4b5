/*
 * Adapts an Android SQLiteDatabase to the Database interface. Each call into SQLiteDatabase is
 * wrapped so that an android.database.SQLException goes through reportError and is rethrown as a
 * checked java.sql.SQLException, giving callers one exception type. Queries read the cursor
 * through CursorRow and either map each row with a RowMapper or hand it to a RowVisitor, closing
 * the cursor in a finally block. runTask brackets a Work between beginTx, markSuccess and endTx.
 */
package app.billing.prefs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.settings.Asserts;
import app.billing.product.DeviceInfo;

import com.velledex.utilities.logging.MoboLogger;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.Database;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;
import net.dalvebex.db.RowVisitor;

import org.slf4j.Logger;

/**
 * SQLite storage access
 */
public class SqliteStore implements Database {
  public static final Logger log = MoboLogger.INSTANCE.getLogger(SqliteStore.class.getSimpleName());

  public final SQLiteDatabase database;
  /**
   * May be null; reportError then skips it.
   */
  public final ErrorHandler errorHandler;
  /**
   * Gets every error that reaches the end of reportError, with no null check.
   */
  public final DeviceInfo reporter;

  public SqliteStore(SQLiteDatabase db, DeviceInfo errorReporter, ErrorHandler errorHandlerParam) {
    database = db;
    reporter = errorReporter;
    errorHandler = errorHandlerParam;
  }

  @Override
  public <T> List<T> queryList(String sqlQuery, String[] queryParams, RowMapper<T> rowInfo, boolean dumpCursor) throws SQLException {
    // Stays empty when the query matches no rows.
    List<T> list = new LinkedList<>();
    final Cursor cu;
    try {
      cu = database.rawQuery(sqlQuery, queryParams);
      if (dumpCursor) {
        String dump = DatabaseUtils.dumpCursorToString(cu);
        log.info("cursor: {}", dump);
      }
      try {
        RowReader rowReader = new CursorRow(cu);
        // moveToFirst returns false for an empty cursor, so the do-while runs once per row and
        // never on an empty result.
        if (cu.moveToFirst()) {
          do {
            T obj = rowInfo.map(rowReader);
            list.add(obj);
          } while (cu.moveToNext());
        }
      } finally {
        cu.close();
      }
    } catch (android.database.SQLException e) {
      reportError(e);
      throw new SQLException(e);
    }
    return list;
  }

  @Override
  public <T> T queryOne(String sqlQuery, String[] queryParams, RowMapper<T> visitor, boolean dumpCursor) throws SQLException {
    T object;
    final Cursor cu;
    try {
      cu = database.rawQuery(sqlQuery, queryParams);
      if (dumpCursor) {
        String dump = DatabaseUtils.dumpCursorToString(cu);
        log.info("cursor: {}", dump);
      }
      try {
        if (cu.moveToFirst()) {
          object = visitor.map(new CursorRow(cu));
        } else {
          object = null;
        }
      } finally {
        cu.close();
      }
    } catch (android.database.SQLException e) {
      reportError(e);
      throw new SQLException(e);
    }
    return object;
  }

  @Override
  public <T> T queryUnique(String sqlQuery, RowMapper<T> visitor) throws SQLException {
    T object;

    try {
      // Takes no bind arguments, so any values must already be in sqlQuery.
      final Cursor cu = database.rawQuery(sqlQuery, null);
      try {
        if (cu.moveToFirst()) {
          object = visitor.map(new CursorRow(cu));
        } else {
          // A java.sql.SQLException, so the android catch below does not see it and reportError is
          // not called for an empty result.
          throw new SQLException("No result from query");
        }
      } finally {
        cu.close();
      }
    } catch (android.database.SQLException e) {
      reportError(e);
      throw new SQLException(e);
    }
    return object;
  }

  @Override
  public int update(String table, ColumnValues columnValues, String sqlWhere, String[] sqlParams) throws SQLException {
    ContentValues contentValues = toContentValues(columnValues);
    int updated;
    try {
      // Returns the number of rows changed; zero when sqlWhere matches nothing.
      updated = database.update(table, contentValues, sqlWhere, sqlParams);
    } catch (android.database.SQLException e) {
      reportError(e);
      throw new SQLException(e);
    }
    return updated;
  }

  @Override
  public void selectEach(String table, String[] columns, String sqlWhereParam, String[] selectionArgs,
                         String groupBy, String having, String orderBy, String limit, RowVisitor visitor, boolean dumpCursor) throws SQLException {
    try {
      Cursor cu = database.query(table, columns, sqlWhereParam, selectionArgs, groupBy, having, orderBy, limit);
      if (dumpCursor) {
        String dump = DatabaseUtils.dumpCursorToString(cu);
        log.info("cursor: {}", dump);
      }
      try {
        RowReader rowReader = new CursorRow(cu);
        if (cu.moveToFirst()) {
          // Visit rows while the visitor asks to continue
          do {
            // A false from the visitor stops the walk early, and the cursor is still closed in
            // finally; the visitor also gets this store, so it can issue further statements.
            if (!visitor.visit(this, rowReader)) {
              break;
            }
          } while (cu.moveToNext());
        }
      } finally {
        cu.close();
      }
    } catch (android.database.SQLException e) {
      reportError(e);
      throw new SQLException(e);
    }
  }

  @Override
  public void executeStatement(String sqlValue) throws SQLException {
    try {
      database.execSQL(sqlValue);
    } catch (android.database.SQLException e) {
      reportError(e);
      throw new SQLException(e);
    }
  }

  @Override
  public long insertRow(String tableName, ColumnValues columnValues) throws SQLException {
    ContentValues contentValues = toContentValues(columnValues);
    try {
      // insertOrThrow raises on failure instead of returning -1, so errors reach reportError; the
      // result is the new row id.
      return database.insertOrThrow(tableName, null, contentValues);
    } catch (android.database.SQLException e) {
      reportError(e);
      throw new SQLException(e);
    }
  }

  @Override
  public void runTask(Work work) throws SQLException {
    // Change mode to transactional
    beginTx();

    // If work throws, markSuccess is skipped and endTx then ends the transaction without success,
    // which SQLiteDatabase rolls back.
    try {
      // Run work
      work.execute();

      // End successfully
      markSuccess();
    } finally {
      // Reset mode
      endTx();
    }
  }

  @Override
  public int delete(String table, String whereClause, String[] whereArgs) throws SQLException {
    try {
      return database.delete(table, whereClause, whereArgs);
    } catch (android.database.SQLException e) {
      reportError(e);
      throw new SQLException(e);
    }
  }

  public final void endTx() throws SQLException {
    try {
      database.endTransaction();
    } catch (android.database.SQLException e) {
      reportError(e);
      throw new SQLException(e);
    }
  }

  public final void reportError(Exception e) {
    String message = e.getMessage();
    // In debug builds a NOT NULL violation is thrown straight out as IllegalStateException, so
    // neither errorHandler nor reporter runs and the caller's SQLException wrap is never reached.
    if (Asserts.isDebug() && message != null && message.contains("NOT NULL constraint")) {
      throw new IllegalStateException("NOT NULL constraint violation", e);
    } else if (message != null && message.contains("code 1032")) {
      // A message containing this code ends the process before anything is reported.
      System.exit(1);
    } else {
      if (errorHandler != null) {
        errorHandler.onError(this, e);
      }
    }
    // Reached for every other error after errorHandler, including errors with a null message.
    reporter.reportError(e);
  }

  @Override
  public void flush() throws SQLException {
  }

  public final void markSuccess() throws SQLException {
    try {
      database.setTransactionSuccessful();
    } catch (IllegalStateException e) {
      throw new SQLException(e);
    } catch (android.database.SQLException e) {
      reportError(e);
      throw new SQLException(e);
    }
  }

  @Override
  public void close() throws SQLException {
  }

  public final void beginTx() throws SQLException {
    try {
      database.beginTransaction();
    } catch (android.database.SQLException e) {
      reportError(e);
      throw new SQLException(e);
    }
  }

  /**
   * Populates {@link ContentValues} from map.
   */
  public static ContentValues toContentValues(ColumnValues map) {
    ContentValues values = new ContentValues();

    // Populate from map based on type
    for (Map.Entry<String, Object> es : map.getValues().entrySet()) {
      final String key = es.getKey();
      final Object value = es.getValue();
      final Class<Number> nc = Number.class;
      final Class<? extends Object> type = map.getColumnType(key);
      // The put overload is chosen from the declared column type, not from the value's runtime
      // class, and a value of another class makes the cast throw ClassCastException; for example,
      // type Long with value 7L goes through put(key, Long).
      if (nc.isAssignableFrom(type)) {
        if (Integer.class.equals(type)) {
          values.put(key, (Integer) value);
        } else if (Long.class.equals(type)) {
          values.put(key, (Long) value);
        } else if (Double.class.equals(type)) {
          values.put(key, (Double) value);
        } else if (Byte.class.equals(type)) {
          values.put(key, (Byte) value);
        } else if (Float.class.equals(type)) {
          values.put(key, (Float) value);
        } else if (Short.class.equals(type)) {
          values.put(key, (Short) value);
        } else {
          // Number types other than the six listed, such as BigInteger, are skipped, so that
          // column is left out of the insert or update.
          continue;
        }
      } else if (Boolean.class.equals(type)) {
        final Boolean bv = (Boolean) value;
        values.put(key, bv);
      } else if (String.class.equals(type)) {
        final String sv = (String) value;
        values.put(key, sv);
      } else {
        // Any other declared type is also dropped from the ContentValues.
        continue;
      }
    }
    return values;
  }
}
