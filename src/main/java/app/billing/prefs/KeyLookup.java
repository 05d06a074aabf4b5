package app.billing.prefs;

import java.sql.SQLException;

/**
 * Referential table.
 */
public interface KeyLookup {

  /**
   * Makes sure a row exists for the name.
   */
  void ensureKey(String name) throws SQLException;

  /**
   * @param source id of row
   * @return key in table
   */
  String keyFor(long source);
}
