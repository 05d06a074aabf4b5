/*
 * Declares storage for records keyed by bssid and ssid with a strength and three timestamps:
 * update, insert, single lookup, listing all or pending records, per-month key counts before a
 * timestamp, and deletion by key or id.
 */
package app.billing.prefs;

import app.cache.CacheEntryRecord;
import app.cache.CacheKeyCount;

import java.sql.SQLException;
import java.util.List;

public interface FileStore extends DataAccess {
    void clear() throws SQLException;
    int updateRecord(String bssid, String ssid, int strength, long timestamp, long lastAccessed, long lastWritten) throws SQLException;
    void insertRecord(String bssid, String ssid, int strength, long timestamp, long lastAccessed, long lastWritten) throws SQLException;
    CacheEntryRecord getDeadZoneRecord(String bssid, String ssid) throws SQLException;
    List<CacheEntryRecord> getAll() throws SQLException;
    List<CacheEntryRecord> getAllPending() throws SQLException;
    List<CacheKeyCount> getFilesBefore(int month, long beforeTimestamp) throws SQLException;
    void deleteByKey(String key) throws SQLException;
    int deleteById(long id) throws SQLException;
}
