package app.billing.prefs;

import app.cache.CacheItem;
import app.cache.ConnectionStats;

import java.sql.SQLException;
import java.util.List;

/**
 * Message statistics grouped by channel.
 */
public interface MessageDao extends DataAccess {

  /**
   * Inserts an item
   */
  ConnectionStats saveMessage(ConnectionStats row) throws SQLException;

  void deleteByKey(String name) throws SQLException;

  /**
   * Updates an item
   */
  int updateMessage(ConnectionStats row) throws SQLException;

  /**
   * @param channel channel name
   * @return list of rows
   * @throws SQLException if error on get
   */
  List<ConnectionStats> findByChannel(String channel) throws SQLException;

  /**
   * @param startTime start timestamp
   * @param endTime   end timestamp
   * @return list of rows
   * @throws SQLException when a database error occurs
   */
  List<ConnectionStats> findSince(long startTime, long endTime) throws SQLException;

  /**
   * Updates a number of records.
   *
   * @param endTime end EpochTime in ms
   * @return number of modified rows
   * @throws SQLException if error on update
   */
  int updateBatch(List<ConnectionStats> items, long endTime) throws SQLException;

  /**
   * Deletes the given items, using the same end time as updateBatch; returns the number of rows
   * removed.
   */
  int deleteBatch(List<ConnectionStats> items, long endTime) throws SQLException;

  /**
   * @return list of transfers
   * @throws SQLException if error on get
   */
  List<ConnectionStats> listAll() throws SQLException;

  /**
   * @param startId start table id
   * @param endId   end table id
   * @return list of pending messages
   * @throws SQLException when a database error occurs
   */
  List<ConnectionStats> findRange(long startId, long endId, String channel) throws SQLException;

  /**
   * Counts every stored message row.
   */
  long count() throws SQLException;

  void purge() throws SQLException;

  /**
   * The domains with the most bytes served from cache, at most limit of them.
   */
  List<CacheItem> findTopDomains(int limit) throws SQLException;
}
