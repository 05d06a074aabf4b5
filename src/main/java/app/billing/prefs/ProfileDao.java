/*
 * Reads and writes License records: list all, find by name or id, insert, clear, count matches for
 * a License, and change one License's rank or enabled flag, each of these last three returning an
 * int.
 */
package app.billing.prefs;

import app.reminder.License;

import java.sql.SQLException;
import java.util.List;

public interface ProfileDao extends DataAccess {

  /**
   * @return list of profiles
   * @throws SQLException if error on get
   */
  List<License> listProfiles() throws SQLException;

  List<License> findByName(String name) throws SQLException;

  /**
   * All values are positional and many share a type, so swapped String or long arguments still
   * compile; match this order at every call.
   */
  void insertProfile(String id, String name, String prefix, String code, String suffix, String format, String mime, String regex, String title, String type, int priority, boolean enabled, long start, long end, long startOffset, long endOffset, String reason, String exp, String appId, int weight, long lastUpdated, boolean apply) throws SQLException;

  /**
   * Deletes profile information.
   */
  void clearProfiles() throws SQLException;

  License findProfile(String id) throws SQLException;

  int countMatches(License profile) throws SQLException;

  int updateRank(License profile, int startOffset) throws SQLException;

  int updateEnabled(License profile, boolean appliedChange) throws SQLException;
}
