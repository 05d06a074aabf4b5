package app.billing.prefs;

import app.cache.ConnectionCounters;

import java.sql.SQLException;
import java.util.List;

/**
 * Access info about pending transactions.
 */
public interface QueueDao extends DataAccess, KeyLookup {

  /**
   * Updates the row for the ssid and date; returns the number of rows changed
   */
  int updateEntry(String ssid, int securedCount, int unsecuredCount, int protectedBoostedCount, int unprotectedBoostedCount, int protectedDeadzoneCount, int unprotectedDeadzoneCount, int protectedDeadzoneAcceleratedCount, int unprotectedDeadzoneAcceleratedCount, long date, long postedToMmc) throws SQLException;

  /**
   * Inserts an item
   */
  void insertEntry(String ssid, int securedCount, int unsecuredCount, int protectedBoostedCount, int unprotectedBoostedCount, int protectedDeadzoneCount, int unprotectedDeadzoneCount, int protectedDeadzoneAcceleratedCount, int unprotectedDeadzoneAcceleratedCount, long date) throws SQLException;

  /**
   * @param start start timestamp
   * @param end   end timestamp
   * @return list of the ssid's rows in the date range
   * @throws SQLException when a database error occurs
   */
  List<ConnectionCounters> findBySsidInDateRange(String ssid, long start, long end) throws SQLException;

  /**
   * Updates a number of records.
   * @return number of modified rows
   *
   * @param endTime end EpochTime in ms
   * @throws SQLException if error on update
   */
  int updateBatch(List<ConnectionCounters> items, long endTime) throws SQLException;

  /**
   * Deletes the given items, using the same end time as updateBatch; returns the number of rows
   * removed.
   */
  int deleteBatch(List<ConnectionCounters> items, long endTime) throws SQLException;

  /**
   * @return list of transfers
   * @throws SQLException if error on get
   */
  List<ConnectionCounters> listQueued() throws SQLException;

  /**
   * @return list of pending transactions
   * @throws SQLException if error on get
   */
  List<ConnectionCounters> listPending() throws SQLException;

  /**
   * @return list of impacted samples.
   * @throws SQLException if error on get
   */
  List<ConnectionCounters> findRange(long startId, long endId) throws SQLException;

}
