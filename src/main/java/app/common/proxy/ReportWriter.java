package app.common.proxy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Writes the proxy straight into the settings provider's SQLite database ({@code http_proxy} in
 * its secure table), for devices where the settings API refuses it; needs access to that file.
 * Its status is the stored value, which the proxy reports show.
 */
public class ReportWriter extends ProxyMethod {

  public static final String SETTINGS_DB = "/data/data/com.android.providers.settings/databases/settings.db";
  public static final String HTTP_PROXY = "http_proxy";

  public ReportWriter() { super(); }

  public String getDatabasePath() {
    return SETTINGS_DB;
  }

  public String getTable() {
    return "secure";
  }

  public void writeValue(String value) {
    SQLiteDatabase db = SQLiteDatabase.openDatabase(getDatabasePath(), null, SQLiteDatabase.OPEN_READWRITE);
    try {
      ContentValues values = new ContentValues();
      values.put("name", HTTP_PROXY);
      values.put("value", value);
      db.delete(getTable(), "name = ?", new String[] {HTTP_PROXY});
      db.insertOrThrow(getTable(), null, values);
    } finally {
      db.close();
    }
  }

  public String readValue() {
    SQLiteDatabase db = SQLiteDatabase.openDatabase(getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
    try {
      Cursor c = db.query(getTable(), new String[] {"value"}, "name = ?", new String[] {HTTP_PROXY},
              null, null, null);
      try {
        return c.moveToFirst() ? c.getString(0) : null;
      } finally {
        c.close();
      }
    } finally {
      db.close();
    }
  }

  public ProxyResult apply(String value, String message) {
    ProxyResult result = new ProxyResult();
    try {
      writeValue(value);
      result.setSuccess(message);
    } catch (Exception e) {
      result.setFailure(e.getMessage());
    }
    return result;
  }

  @Override
  public ProxyResult disableProxy(Context context) {
    return apply(":0", "Proxy cleared");
  }

  @Override
  public ProxyResult enableProxy(Context context, String host, int port, String exclude) {
    return apply(host + ":" + port, "Proxy set: " + host + ":" + port);
  }

  @Override
  public ProxyResult getProxyStatus(Context context) {
    ProxyResult result = new ProxyResult();
    try {
      result.setSuccess(String.valueOf(readValue()));
    } catch (Exception e) {
      result.setFailure(e.getMessage());
    }
    return result;
  }
}
