package app.billing.prefs;

import app.cache.CacheDate;
import app.cache.CacheUsageRecord;

import com.velledex.agent.messaging.model.ConnectionType;

import java.sql.SQLException;
import java.util.List;

/**
 * Access info about pending transactions.
 */
public interface ConnectionDao extends DataAccess, KeyLookup {

  /**
   * Inserts an item
   * @param accessTime EpochTime in ms
   */
  void insertConnection(String name, long accessTime, long someTime, ConnectionType connectionType) throws SQLException;

  /**
   * @param s start timestamp
   * @param count end timestamp
   * @return list of pending transactions
   * @throws SQLException when a database error occurs
   */
  List<CacheUsageRecord> findRecent(long s, long count, int max) throws SQLException;

  /**
   * @return list of pending transactions
   * @throws SQLException if error on get
   */
  List<CacheUsageRecord> findBetween(long s0, long count) throws SQLException;

  List<CacheUsageRecord> getAll() throws SQLException;

  void purgeAll() throws SQLException;

  void deleteByName(String val) throws SQLException;

  /**
   * Returns the session dates that fall within the given bounds.
   */
  List<CacheDate> findSessions(long sessionValue, long deleteMax) throws SQLException;
}
