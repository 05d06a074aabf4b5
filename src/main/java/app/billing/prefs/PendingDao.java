package app.billing.prefs;

import app.cache.SessionInfo;

import com.velledex.utilities.exceptions.NotFoundException;

import java.sql.SQLException;
import java.util.List;

/**
 * Session records with host, device, access point, app version and wakelock fields, plus key
 * lookup.
 */
public interface PendingDao extends DataAccess, KeyLookup {

  /**
   * Persist records.
   *
   * @param endTime end EpochTime in ms
   * @throws SQLException if error on insert
   */
  void insertItem(String host, String deviceName, String apName, String appVersion, String ntWakelock, int startTime, long endTime) throws SQLException;

  /**
   * Looks up a single session; a missing row throws NotFoundException instead of returning null.
   */
  SessionInfo findItem(String host, String deviceName, String apName, String appVersion, String kernWakelock, long estimated, long actual) throws SQLException, NotFoundException;

  /**
   * Updates records.
   * @return number of modified rows
   *
   * @param endTime end EpochTime in ms
   * @throws SQLException if error on update
   */
  int updateItem(long id, String host, String deviceName, String apName, String appVersion, String kernWakelock, int startTime, long endTime, long actual) throws SQLException;

  /**
   * Updates a number of records.
   * @return number of modified rows
   *
   * @param endTime end EpochTime in ms
   * @throws SQLException if error on update
   */
  int updateBatch(List<SessionInfo> items, long endTime) throws SQLException;

  /**
   * Deletes the given items, using the same end time as updateBatch; returns the number of rows
   * removed.
   */
  int deleteBatch(List<SessionInfo> items, long endTime) throws SQLException;

  /**
   * @return list of session data.
   */
  List<SessionInfo> listAll() throws SQLException;
}
