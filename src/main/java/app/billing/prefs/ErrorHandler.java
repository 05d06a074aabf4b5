package app.billing.prefs;

import net.dalvebex.db.Database;

/**
 * Handles database errors
 */
public interface ErrorHandler {

  /**
   * Database error handling
   *
   * @param database database
   * @param e        reported error
   */
  void onError(Database database, Exception e);
}
