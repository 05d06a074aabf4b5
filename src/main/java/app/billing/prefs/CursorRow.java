package app.billing.prefs;

import android.database.Cursor;

import java.sql.SQLException;

import net.dalvebex.db.RowReader;

/**
 * Provides a row view in the cursor.
 */
public class CursorRow implements RowReader {

  /**
   * Every read goes to this cursor's current row, so the caller positions it first.
   */
  public final Cursor cursor;

  public CursorRow(Cursor cursor) {
    this.cursor = cursor;
  }

  @Override
  public int readInt(String key) {
    // When the column is missing, getColumnIndex returns -1 and the positional read gets an
    // invalid index.
    return readIntAt(cursor.getColumnIndex(key));
  }

  @Override
  public long readLong(String key) {
    return readLongAt(cursor.getColumnIndex(key));
  }

  @Override
  public String readString(String key) {
    return readStringAt(cursor.getColumnIndex(key));
  }

  /**
   * Returns a boxed value; the cursor yields a primitive double, so a SQL NULL is checked first and
   * comes back as null.
   */
  @Override
  public Double readDouble(String key) throws SQLException {
    int ix = cursor.getColumnIndex(key);
    if (cursor.isNull(ix)) {
      return null;
    }
    return cursor.getDouble(ix);
  }

  @Override
  public boolean isNull(String key) {
    return cursor.isNull(cursor.getColumnIndex(key));
  }

  @Override
  public boolean hasColumn(String key) throws SQLException {
    // Android reports an unknown column as -1, which is the only absence check done here.
    return cursor.getColumnIndex(key) != -1;
  }

  @Override
  public int readIntAt(int index) {
    return cursor.getInt(index);
  }

  @Override
  public long readLongAt(int index) {
    return cursor.getLong(index);
  }

  @Override
  public String readStringAt(int index) {
    return cursor.getString(index);
  }

  @Override
  public int findColumnIndex(String name) {
    return cursor.getColumnIndex(name);
  }
}
