package app.reminder.proxy;

import app.common.proxy.ReportWriter;

/**
 * The SQLite method for the HTC One, whose settings provider keeps {@code http_proxy} in the
 * system table rather than the secure one.
 */
public class SqliteHtcOneMethod extends ReportWriter {

  public SqliteHtcOneMethod() { super(); }

  @Override
  public String getTable() {
    return "system";
  }
}
