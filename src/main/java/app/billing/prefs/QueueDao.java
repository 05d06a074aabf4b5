package app.billing.prefs;

import app.cache.ConnectionCounters;

import java.sql.SQLException;
import java.util.List;

/**
 * Access info about pending transactions.
 */
public interface QueueDao extends DataAccess, KeyLookup {

  /**
   * Inserts an item
   */
  int insertEntry(String host, int pending, int submitted, int interrupted, int batchSize, int bundleMaxDisconnections, int modified, int enabled, int removed, long endTime, long actual) throws SQLException;

  /**
   * Inserts an item
   */
  void saveEntry(String name, int pending, int submitted, int interrupted, int batchSize, int bundleMaxDisconnections, int modified, int enabled, int removed, long time) throws SQLException;

  /**
   * @param now         end timestamp
   * @param windowStart start timestamp
   * @return list of pending transactions
   * @throws SQLException when a database error occurs
   */
  List<ConnectionCounters> findQueued(String aggregate, long now, long windowStart) throws SQLException;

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
