package app.billing.prefs;

import app.cache.CacheEntryAccessor;
import app.stats.report.FeatureFilter;

import java.sql.SQLException;
import java.util.List;

/**
 * Read and aggregate access over cache entries, with the transaction and key lookup operations
 * inherited.
 */
public interface RecordDao extends DataAccess, KeyLookup {

  List<CacheEntryAccessor> findAll() throws SQLException;

  /**
   * Pages are addressed by a starting offset and a row count.
   */
  List<CacheEntryAccessor> findPage(long from, long count) throws SQLException;

  List<CacheEntryAccessor> searchRange(String query, String name, long from, long count) throws SQLException;

  List<CacheEntryAccessor> findByName(String query, long count) throws SQLException;

  List<CacheEntryAccessor> findRange(long from, long count) throws SQLException;

  /**
   * @return true if there are pending items
   */
  boolean hasPending();

  /**
   * @return number of entries
   */
  long count();

  /**
   * Counts rows in the same from and count window used by the paging queries.
   */
  long countBetween(long from, long count) throws SQLException;

  /**
   * Gives the item's position in the stored ordering, used for paging to it.
   */
  int indexOf(CacheEntryAccessor item) throws SQLException;

  /**
   * Reloads item from database.
   *
   * @param item detached item
   * @return an instance whose fields were set from the database
   */
  CacheEntryAccessor refresh(CacheEntryAccessor item) throws SQLException;

  /**
   * Removes every entry; nothing in this signature limits the scope.
   */
  void clearAll() throws SQLException;

  /**
   * Unique description of item
   *
   * @return item short description
   */
  String describe(CacheEntryAccessor item);

  /**
   * Returns up to count entries for a key, measured relative to the given marker id.
   */
  List<CacheEntryAccessor> findByKey(String key, long markerId, long count) throws SQLException;

  long countByKey(long markerId, long endTime, String key) throws SQLException;

  /**
   * The count, sum, max, min and matching queries all share a marker id, an end time and a feature
   * filter.
   */
  long countEntries(long markerId, long endTime, FeatureFilter key) throws SQLException;

  long sumEntries(long markerId, long endTime, FeatureFilter key) throws SQLException;

  long maxEntries(long markerId, long endTime, FeatureFilter key) throws SQLException;

  long minEntries(long markerId, long endTime, FeatureFilter key) throws SQLException;

  long countMatching(long markerId, long endTime, FeatureFilter key) throws SQLException;

  /**
   * Storage housekeeping, kept separate from the clearing methods.
   */
  void compact() throws SQLException;
}
