/*
 * Stores CacheRecord rows, found by three strings or by id; the batch methods take a list plus a
 * maxTime and return an int, and TimingDao adds timing records.
 */
package app.billing.prefs;

import app.cache.CacheRecord;

import java.sql.SQLException;
import java.util.List;

public interface DeviceDao extends TimingDao {

  CacheRecord findDevice(String connectivity, String os, String bssid) throws SQLException;

  int updateBatch(List<CacheRecord> imeis, long maxTime) throws SQLException;

  int deleteBatch(List<CacheRecord> imeis, long maxTime) throws SQLException;

  void clearDevices() throws SQLException;

  CacheRecord findById(long id) throws SQLException;

  List<CacheRecord> listDevices() throws SQLException;
}
