/*
 * Reads and writes rows of the monthly_statistics table and turns them into MonthlyCacheKey
 * entries through StatsRowMapper. Aggregate queries pass sum(...) expressions aliased back to the
 * column name to queryEntries, so the shared mapper fills the same setters whether it reads a raw
 * row or a summed one. Writes go through refresh, which inserts a row, and indexOf, which updates
 * one by _id; describe and keyFor instead return UPDATE and DELETE statements as text, which
 * ensureKey can run. hasPending shares a weekly timestamp with the MonthlyUpdateTracker and moves
 * it forward each time it answers true.
 */
package app.cache.store2;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.prefs.RecordDao;
import app.cache.CacheEntryAccessor;
import app.cache.MonthlyCacheKey;
import com.google.common.collect.ObjectArrays;
import app.settings.StringUtils;
import app.core.data.local.db.ColumnDefinition;
import app.db.usage.MonthlyStatisticsTable;
import app.settings.TimeSource;
import app.settings.WifiSecurityHelper;
import app.stats.report.FeatureFilter;
import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;
import net.dalvebex.db.SqlUtils;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

public class MonthlyStatsDao extends BaseDao implements RecordDao {

   public static final Logger LOG = MoboLogger.INSTANCE.getLogger(MonthlyStatsDao.class.getName());
   /**
    * Projection for findPage's grouped query: each counter is summed and aliased to its own column
    * name so StatsRowMapper's hasColumn checks still match. referer_domain, stat_source,
    * create_date, video_throttle_rate and protection_level are selected unsummed, so each comes
    * back as one value per group rather than a total.
    */
   public static final String[] SUMMARY_COLUMNS = {"referer_domain", "stat_source", "create_date",
            "sum(bytes_from_cache_total) as bytes_from_cache_total", "sum(bytes_total) as bytes_total",
            "sum(cached_request_time) as cached_request_time", "sum(non_cached_request_time) as non_cached_request_time",
            "sum(original_content_length_from_network) as original_content_length_from_network",
            "sum(compressed_content_length_from_network) as compressed_content_length_from_network",
            "sum(requests_throttled) as requests_throttled", "sum(video_savings) as video_savings",
            "sum(requests_total) as requests_total", "sum(requests_blocked) as requests_blocked", "video_throttle_rate",
            "protection_level", "sum(bytes_in_encrypted) as bytes_in_encrypted",
            "sum(bytes_out_encrypted) as bytes_out_encrypted", "sum(bytes_in_non_encrypted) as bytes_in_non_encrypted",
            "sum(bytes_out_non_encrypted) as bytes_out_non_encrypted"};

   /**
    * Every column name from MonthlyStatisticsTable.definitions(), in definition order; used as the
    * projection by findByKey, findAll, findRange, findByName and searchRange.
    */
   public final String[] columns;
   /**
    * Holds the time of the last weekly refresh, which hasPending reads and advances.
    */
   public final MonthlyUpdateTracker tracker;
   /**
    * hasPending reads the current time only through this source.
    */
   public final TimeSource timeSource;

   /**
    * The column list is built once from MonthlyStatisticsTable.definitions(). Full-row queries therefore
    * follow the same schema that clearAll uses when it creates the table.
    */
   public MonthlyStatsDao(TimeSource timeSource, DatabaseProvider databaseProvider, MonthlyUpdateTracker tracker) {
      super(databaseProvider);
      this.timeSource = timeSource;
      this.tracker = tracker;
      List<String> names = new LinkedList<>();
      for (ColumnDefinition c : MonthlyStatisticsTable.definitions()) {
         names.add(c.getName());
      }
      columns = names.toArray(new String[0]);
   }

   /**
    * Totals encrypted bytes in and out for rows whose create_date lies in [from, to], both ends
    * inclusive. Without a feature the query returns one summed row; with one, the feature's
    * required columns are both selected and used as GROUP BY, giving one summed row per distinct
    * combination, and only groups that feature.matches accepts are added. For example, groups
    * summing 100+50 and 30+20 where only the first matches return 150.
    */
   @Override
   public long countEntries(long from, long to, FeatureFilter feature) throws SQLException {
      long sum = 0L;
      String[] columns = {"sum(bytes_in_encrypted) as bytes_in_encrypted",
               "sum(bytes_out_encrypted) as bytes_out_encrypted"};
      String groupBy = null;
      if (feature != null) {
         // The feature's columns must be in the projection, not only in GROUP BY, so that the
         // mapper sets them on each entry and matches can read them.
         columns = ObjectArrays.concat(columns, feature.requiredColumns(), String.class);
         // Two required columns such as stat_source and referer_domain give the GROUP BY text
         // "stat_source,referer_domain".
         groupBy = StringUtils.join(feature.requiredColumns(), ",");
      }
      String where = "create_date>=? AND create_date<=?";
      // Bound as strings in the same order as the two placeholders in where.
      String[] selectionArgs = {String.valueOf(from), String.valueOf(to)};
      List<CacheEntryAccessor> stats = queryEntries(columns, where, selectionArgs, groupBy, null, null, false);

      for (CacheEntryAccessor stat : stats) {
         if (feature == null || feature.matches(stat)) {
            sum += stat.getBytesInEncrypted();
            sum += stat.getBytesOutEncrypted();
         }
      }
      return sum;
   }

   /**
    * Returns, without running it, a DELETE statement for the row with this _id; the id is a long,
    * so it is concatenated directly without quoting.
    */
   @Override
   public String keyFor(long id) {
      return "delete from monthly_statistics where _id=" + id;
   }

   /**
    * Same flow as countEntries but over the non-encrypted in/out byte columns, so the two together
    * cover the four byte counters that countBetween totals in one query.
    */
   @Override
   public long sumEntries(long from, long to, FeatureFilter feature) throws SQLException {
      long sum = 0L;
      String[] columns = {"sum(bytes_in_non_encrypted) as bytes_in_non_encrypted",
               "sum(bytes_out_non_encrypted) as bytes_out_non_encrypted"};
      String groupBy = null;
      if (feature != null) {
         columns = ObjectArrays.concat(columns, feature.requiredColumns(), String.class);
         groupBy = StringUtils.join(feature.requiredColumns(), ",");
      }
      String where = "create_date>=? AND create_date<=?";
      String[] selectionArgs = {String.valueOf(from), String.valueOf(to)};
      List<CacheEntryAccessor> stats = queryEntries(columns, where, selectionArgs, groupBy, null, null, false);

      for (CacheEntryAccessor stat : stats) {
         if (feature == null || feature.matches(stat)) {
            sum += stat.getBytesInNonEncrypted();
            sum += stat.getBytesOutNonEncrypted();
         }
      }
      return sum;
   }

   /**
    * Builds an UPDATE statement as plain text with each value inlined rather than bound, so it can
    * be executed later through ensureKey. String fields pass through escapeSql so embedded quotes
    * are doubled; a null connection type becomes the SQL keyword NULL and otherwise its enum
    * ordinal is written, matching how refresh stores it.
    */
   @Override
   public String describe(CacheEntryAccessor cacheEntry) {
      return "update monthly_statistics" + " set referer_domain='" + escapeSql(cacheEntry.getReferrerDomain()) + "'," + "stat_source='" + escapeSql(cacheEntry.getStatSource())
               + "'," + "connection_type=" + (cacheEntry.getConnectionType() == null ? "NULL" : String.valueOf(cacheEntry.getConnectionType().ordinal())) + "," + "optimization_level='" + cacheEntry.getOptimizationLevel() + "',"
               + "server_region_host='" + escapeSql(cacheEntry.getServerRegionHost()) + "'," + "server_region_port='" + cacheEntry.getServerRegionPort() + "',"
               + "bytes_from_cache_total=" + cacheEntry.getBytesFromCache() + "," + "bytes_total=" + cacheEntry.getBytesTotal() + ","
               + "cached_request_time=" + cacheEntry.getCachedRequestTime() + "," + "non_cached_request_time=" + cacheEntry.getNoncachedRequestTime() + ","
               + "original_content_length_from_network=" + cacheEntry.getOriginalContentLengthFromNetwork() + "," + "compressed_content_length_from_network="
               + cacheEntry.getCompressedContentLengthFromNetwork() + "," + "bytes_in_encrypted=" + cacheEntry.getBytesInEncrypted() + ","
               + "bytes_out_encrypted=" + cacheEntry.getBytesOutEncrypted() + "," + "bytes_in_non_encrypted=" + cacheEntry.getBytesInNonEncrypted() + ","
               + "bytes_out_non_encrypted=" + cacheEntry.getBytesOutNonEncrypted() + "," + "requests_throttled=" + cacheEntry.getRequestsThrottled() + ","

               + "video_savings=" + cacheEntry.getVideoSavings() + "," + "video_throttle_rate=" + cacheEntry.getVideoThrottleRate() + "," + "protection_level="
               + cacheEntry.getProtectionLevel() + "," + "requests_total=" + cacheEntry.getRequests() + "," + "requests_blocked="
               + cacheEntry.getRequestsBlocked() + "," + "secured_wifi_session_count=" + cacheEntry.getSecuredWifiSessions() + ","
               + "unsecured_wifi_session_count=" + cacheEntry.getUnSecuredWifiSessions() + ",bond_mode=" + cacheEntry.getBondMode() + " where _id="
               + cacheEntry.getId();
   }

   /**
    * Always throws UnsupportedOperationException; this table offers no such count.
    */
   @Override
   public long count() {
      throw new UnsupportedOperationException("Bytes In/Out Forwarded not applicable for Monthly statistics.");
   }

   /**
    * Deletes no rows: it issues CREATE TABLE IF NOT EXISTS built from
    * MonthlyStatisticsTable.definitions(), so existing rows are kept and the statement only has an
    * effect when the table is missing.
    */
   @Override
   public void clearAll() throws SQLException {
      StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append("monthly_statistics").append("(");
      final ColumnDefinition[] columnDefinitions = MonthlyStatisticsTable.definitions();
      for (int i = 0; i < columnDefinitions.length; i++) {
         sql.append(columnDefinitions[i].toString());
         // A comma goes only between definitions, so three definitions a, b, c give "a,b,c" with
         // no trailing comma before the closing parenthesis.
         if (i != columnDefinitions.length - 1) {
            sql.append(",");
         }
      }
      sql.append(");");
      LOG.warn("Recreating table monthly_statistics");
      connection.executeStatement(sql.toString());
   }

   /**
    * Hands SQL building to UserStatisticsDao.buildScannedQuery, passing this table, the
    * dns_lookups column and create_date as the date column, then reads the single result from the
    * column aliased "scanned".
    */
   @Override
   public long countByKey(long from, long to, String statSource) throws SQLException {
      String dnsSumColumn = "dns_lookups";
      String whereClause = "create_date";
      String sql = UserStatisticsDao.buildScannedQuery("monthly_statistics", dnsSumColumn, whereClause, from, to, statSource);
      Long count = connection.queryUnique(sql, new LongColumnMapper("scanned"));
      return count.longValue();
   }

   /**
    * Sums bytes_total over rows in [start, end] whose active_network is WIFI and connection_type
    * is CELLULAR, both compared as enum ordinals, then keeps only rows the matcher accepts, or
    * every row when matcher is null. With no GROUP BY the query yields one summed row, so the
    * matcher sees an entry with only bytes_total set.
    */
   @Override
   public long countMatching(long start, long end, FeatureFilter matcher) throws SQLException {
      long result = 0L;
      // @formatter:off
      List<CacheEntryAccessor> matching = queryEntries(new String[] { "sum(bytes_total) as bytes_total" },
               "create_date>=? AND create_date<=? AND active_network=? AND connection_type=?",
               new String[] { String.valueOf(start), String.valueOf(end), String.valueOf(ConnectionType.WIFI.ordinal()), String.valueOf(ConnectionType.CELLULAR.ordinal()) }, 
               null, null, null, false);
    //@formatter:on
      for (CacheEntryAccessor stat : matching) {
         if (matcher == null || matcher.matches(stat)) {
            result += stat.getBytesTotal();
         }
      }
      return result;
   }

   /**
    * Answers true at most once per week and consumes that answer: when at least 604,800,000 ms
    * (7×24×60×60×1000) have passed since the tracker's last update, it stores the current time and
    * returns true, so an immediate second call returns false. For example, last update 1,000 and
    * now 604,801,000 give a difference of 0, which counts as due.
    */
   @Override
   public boolean hasPending() {
      long milliSecondsPerWeek = 7 * 24 * 60 * 60 * 1000L;
      long nextWeekFromUpdate = tracker.getLastUpdate() + milliSecondsPerWeek;
      long now = timeSource.getTimeMillis();
      if ((now - nextWeekFromUpdate) >= 0) {
         tracker.setLastUpdate(timeSource.getTimeMillis());
         return true;
      }
      return false;
   }

   /**
    * Shared query path for the finders and sum methods: builds a SELECT on monthly_statistics from
    * the given pieces with QueryClauses.LIMIT as the limit, binds whereArgs in placeholder order
    * and maps each row with a new StatsRowMapper. Null pieces are passed to
    * SqlUtils.buildSelectQuery unchanged.
    */
   public final List<CacheEntryAccessor> queryEntries(String[] columns, String whereClause, String[] whereArgs, String groupBy, String having, String orderBy,
            boolean top) throws SQLException {
      String sql = SqlUtils.buildSelectQuery("monthly_statistics", columns, whereClause, groupBy, having, orderBy, QueryClauses.LIMIT);
      return connection.queryList(sql, whereArgs, new StatsRowMapper(), false);
   }

   /**
    * UNION merges the distinct pairs from user_statistics and monthly_statistics and drops
    * duplicates between them, so a pair present in both tables comes back once; the mapped entries
    * carry only referer_domain and stat_source.
    */
   public List<CacheEntryAccessor> findDistinctRefererAndSource() throws SQLException {
      String sql = "";
      sql += "SELECT DISTINCT referer_domain, stat_source FROM user_statistics";
      sql += " UNION ";
      sql += "SELECT DISTINCT referer_domain, stat_source FROM monthly_statistics";
      return connection.queryList(sql, null, new StatsRowMapper(), false);
   }

   /**
    * Same UNION as above restricted to stat_source, so each returned entry has only its stat
    * source set.
    */
   public List<CacheEntryAccessor> findDistinctStatSources() throws SQLException {
      String sql = "";
      sql += "SELECT DISTINCT stat_source FROM user_statistics";
      sql += " UNION ";
      sql += "SELECT DISTINCT stat_source FROM monthly_statistics";
      return connection.queryList(sql, null, new StatsRowMapper(), false);
   }

   /**
    * Updates the row whose _id equals the entry's id and returns the number of rows changed, so 0
    * means no such row. The cast requires a MonthlyCacheKey and throws ClassCastException for any
    * other accessor. Columns not put here, such as create_date and connection_type, keep their
    * stored values.
    */
   @Override
   public int indexOf(CacheEntryAccessor cacheEntry) throws SQLException {
      MonthlyCacheKey entry = (MonthlyCacheKey) cacheEntry;
      ColumnValues values = new ColumnValues();
      // The stat source passes through WifiSecurityHelper.nullToEmpty, as it does in refresh.
      values.putString("stat_source", WifiSecurityHelper.nullToEmpty(entry.getStatSource()));
      values.putString("referer_domain", entry.getReferrerDomain());
      values.putLong("bytes_from_cache_total", entry.getBytesFromCache());
      values.putLong("bytes_total", entry.getBytesTotal());
      values.putLong("cached_request_time", entry.getCachedRequestTime());
      values.putLong("non_cached_request_time", entry.getNoncachedRequestTime());
      values.putLong("original_content_length_from_network", entry.getOriginalContentLengthFromNetwork());
      values.putLong("compressed_content_length_from_network", entry.getCompressedContentLengthFromNetwork());
      values.putLong("bytes_in_encrypted", entry.getBytesInEncrypted());
      values.putLong("bytes_out_encrypted", entry.getBytesOutEncrypted());
      values.putLong("bytes_in_non_encrypted", entry.getBytesInNonEncrypted());
      values.putLong("bytes_out_non_encrypted", entry.getBytesOutNonEncrypted());
      values.putInteger("requests_throttled", entry.getRequestsThrottled());
      values.putLong("video_savings", entry.getVideoSavings());
      values.putInteger("video_throttle_rate", entry.getVideoThrottleRate());
      values.putInteger("protection_level", entry.getProtectionLevel());
      values.putLong("requests_total", entry.getRequests());
      values.putLong("requests_blocked", entry.getRequestsBlocked());
      values.putLong("secured_wifi_session_count", entry.getSecuredWifiSessions());
      values.putLong("unsecured_wifi_session_count", entry.getUnSecuredWifiSessions());
      values.putInteger("doubletap_winners", entry.getDoubletapWinners());
      // dns_lookups is written from getBytesSaved, and StatsRowMapper reads it back into
      // setBytesSaved.
      values.putLong("dns_lookups", entry.getBytesSaved());
      values.putInteger("bond_mode", entry.getBondMode());
      return connection.update("monthly_statistics", values, "_id=?", new String[] { String.valueOf(entry.getId()) });
   }

   /**
    * Returns the total of requests_blocked over rows with create_date in [from, to]; the
    * requests_blocked>0 filter only leaves out rows that add nothing when values are non-negative,
    * and the query yields one summed row that the loop adds to 0.
    */
   @Override
   public long maxEntries(long from, long to, FeatureFilter feature) throws SQLException {
      String[] columns = new String[] { "sum(requests_blocked) as requests_blocked" };
      String where = "create_date>=? AND create_date<=? AND requests_blocked>0";
      //@formatter:off
      List<CacheEntryAccessor> stats = queryEntries(columns, where, new String[] { String.valueOf(from), String.valueOf(to) }, null, null, null, false);
      //@formatter:on
      long sum = 0L;

      for (CacheEntryAccessor stat : stats) {
         sum += stat.getRequestsBlocked();
      }

      return sum;
   }

   /**
    * Full rows for one stat_source with create_date in the half-open range [date, limit), oldest
    * first; a row dated exactly limit is excluded.
    */
   @Override
   public List<CacheEntryAccessor> findByKey(String name, long date, long limit) throws SQLException {
      String where = "stat_source=? AND create_date>=? AND create_date <?";
      String[] selectionArgs = new String[] { name, String.valueOf(date), String.valueOf(limit) };
      String orderBy = "create_date ASC";
      return queryEntries(columns, where, selectionArgs, null, null, orderBy, false);
   }

   /**
    * Deletes every row in monthly_statistics by passing no where clause; the table itself stays,
    * and the count is only logged.
    */
   @Override
   public void compact() throws SQLException {
      int deleted = connection.delete("monthly_statistics", null, null);
      LOG.info("Deleted " + deleted + " rows from " + "monthly_statistics");
   }

   /**
    * Runs the given SQL text as is; describe and keyFor produce statements in this form.
    */
   @Override
   public void ensureKey(String sql) throws SQLException {
      connection.executeStatement(sql);
   }

   @Override
   public List<CacheEntryAccessor> findAll() throws SQLException {
      return queryEntries(columns, null, null, null, null, "bytes_from_cache_total DESC", false);
   }

   /**
    * Total bytes_total for rows with create_date in [from, to], both ends inclusive, read from one
    * summed row.
    */
   @Override
   public long minEntries(long from, long to, FeatureFilter feature) throws SQLException {
      final String[] columns = new String[] { "sum(bytes_total) as bytes_total" };
      final String where = "create_date>=? AND create_date<=?";

      long sum = 0L;
      //@formatter:off
      List<CacheEntryAccessor> stats = queryEntries(columns, where, new String[] { String.valueOf(from), String.valueOf(to) }, null, null, null, false);
      //@formatter:on
      for (CacheEntryAccessor stat : stats) {
         sum += stat.getBytesTotal();
      }

      return sum;
   }

   /**
    * Full rows with create_date in [date, limit), oldest first; unlike findByKey there is no
    * stat_source filter.
    */
   @Override
   public List<CacheEntryAccessor> findRange(long date, long limit) throws SQLException {
      String where = "create_date>=? AND create_date<?";
      String[] selectionArgs = new String[] { String.valueOf(date), String.valueOf(limit) };
      String orderBy = "create_date ASC";
      return queryEntries(columns, where, selectionArgs, null, null, orderBy, false);
   }

   /**
    * Per referer_domain and stat_source summary over (date, limit]: the lower bound is exclusive
    * and the upper inclusive, the reverse of findRange, so with date 100 and limit 200 a row at
    * 100 is left out and one at 200 is included. Counters are summed through SUMMARY_COLUMNS and
    * groups come back with the largest cached-byte total first.
    */
   @Override
   public List<CacheEntryAccessor> findPage(long date, long limit) throws SQLException {
      String where = "create_date>? AND create_date<=?";
      String[] selectionArgs = new String[] { String.valueOf(date), String.valueOf(limit) };

      String groupBy = "referer_domain,stat_source";
      return queryEntries(SUMMARY_COLUMNS, where, selectionArgs, groupBy, null, "bytes_from_cache_total DESC", false);
   }

   /**
    * Rows for one referer_domain whose create_date equals date exactly; no range is applied.
    */
   @Override
   public List<CacheEntryAccessor> findByName(String name, long date) throws SQLException {
      String where = "referer_domain=? AND create_date=?";
      String[] selectionArgs = new String[] { name, String.valueOf(date) };
      return queryEntries(columns, where, selectionArgs, null, null, null, false);
   }

   /**
    * Inserts the entry as a new row and returns a fresh MonthlyCacheKey filled from the entry's
    * getters, with the generated row id set as its record id; the passed entry is not modified.
    * Unlike indexOf it writes create_date, connection_type, active_network and the server region
    * fields.
    */
   @Override
   public CacheEntryAccessor refresh(CacheEntryAccessor entry) throws SQLException {
      ColumnValues values = new ColumnValues();
      values.putString("stat_source", WifiSecurityHelper.nullToEmpty(entry.getStatSource()));
      values.putString("referer_domain", entry.getReferrerDomain());
      // Enums are stored by ordinal and a null enum as null; StatsRowMapper turns the ordinal back
      // through ConnectionType.values(), so reordering the enum constants would change the meaning
      // of stored rows.
      values.putLong("connection_type", entry.getConnectionType() == null ? null : Long.valueOf(entry.getConnectionType().ordinal()));
      values.putInteger("optimization_level", entry.getOptimizationLevel());
      values.putString("server_region_host", entry.getServerRegionHost());
      values.putInteger("server_region_port", entry.getServerRegionPort());
      values.putLong("bytes_from_cache_total", entry.getBytesFromCache());
      values.putLong("bytes_total", entry.getBytesTotal());
      values.putLong("cached_request_time", entry.getCachedRequestTime());
      values.putLong("non_cached_request_time", entry.getNoncachedRequestTime());

      values.putLong("create_date", entry.getDate());

      values.putLong("original_content_length_from_network", entry.getOriginalContentLengthFromNetwork());
      values.putLong("compressed_content_length_from_network", entry.getCompressedContentLengthFromNetwork());
      values.putLong("bytes_in_encrypted", entry.getBytesInEncrypted());
      values.putLong("bytes_out_encrypted", entry.getBytesOutEncrypted());
      values.putLong("bytes_in_non_encrypted", entry.getBytesInNonEncrypted());
      values.putLong("bytes_out_non_encrypted", entry.getBytesOutNonEncrypted());
      values.putInteger("requests_throttled", entry.getRequestsThrottled());

      values.putLong("video_savings", entry.getVideoSavings());
      values.putInteger("video_throttle_rate", entry.getVideoThrottleRate());
      values.putInteger("protection_level", entry.getProtectionLevel());
      values.putLong("requests_total", entry.getRequests());
      values.putLong("requests_blocked", entry.getRequestsBlocked());
      values.putLong("secured_wifi_session_count", entry.getSecuredWifiSessions());
      values.putLong("unsecured_wifi_session_count", entry.getUnSecuredWifiSessions());
      
      // active_network follows the same ordinal-or-null rule; countMatching compares it with an
      // ordinal.
      values.putLong("active_network", entry.getActiveNetwork() != null ? Long.valueOf(entry.getActiveNetwork().ordinal()) : null);
      
      values.putInteger("doubletap_winners", entry.getDoubletapWinners());
      values.putLong("dns_lookups", entry.getBytesSaved());
      values.putInteger("bond_mode", entry.getBondMode());

      // The id returned by insertRow becomes the record id of the returned copy.
      long id = connection.insertRow("monthly_statistics", values);
      MonthlyCacheKey statsEntry = new MonthlyCacheKey();
      statsEntry.setBytesFromCache(entry.getBytesFromCache());
      statsEntry.setBytesTotal(entry.getBytesTotal());
      statsEntry.setCachedRequestTime(entry.getCachedRequestTime());
      statsEntry.setNoncachedRequestTime(entry.getNoncachedRequestTime());
      statsEntry.setDate(entry.getDate());
      statsEntry.setReferrerDomain(entry.getReferrerDomain());
      statsEntry.setStatSource(entry.getStatSource());
      statsEntry.setRecordId(id);
      statsEntry.setOriginalContentLengthFromNetwork(entry.getOriginalContentLengthFromNetwork());
      statsEntry.setCompressedContentLengthFromNetwork(entry.getCompressedContentLengthFromNetwork());
      statsEntry.setBytesInEncrypted(entry.getBytesInEncrypted());
      statsEntry.setBytesOutEncrypted(entry.getBytesOutEncrypted());
      statsEntry.setBytesInNonEncrypted(entry.getBytesInNonEncrypted());
      statsEntry.setBytesOutNonEncrypted(entry.getBytesOutNonEncrypted());

      statsEntry.setOptimizationLevel(entry.getOptimizationLevel());
      statsEntry.setServerRegionHost(entry.getServerRegionHost());
      statsEntry.setServerRegionPort(entry.getServerRegionPort());
      statsEntry.setRequestsThrottled(entry.getRequestsThrottled());
      statsEntry.setVideoSavings(entry.getVideoSavings());

      statsEntry.setProtectionLevel(entry.getProtectionLevel());
      statsEntry.setRequests(entry.getRequests());
      statsEntry.setRequestsBlocked(entry.getRequestsBlocked());
      statsEntry.setSecuredWifiSessions(entry.getSecuredWifiSessions());
      statsEntry.setUnSecuredWifiSessions(entry.getUnSecuredWifiSessions());
      statsEntry.setActiveNetwork(entry.getActiveNetwork());
      statsEntry.setDoubletapWinners(entry.getDoubletapWinners());
      statsEntry.setBytesSaved(entry.getBytesSaved());
      statsEntry.setBondMode(entry.getBondMode());
      return statsEntry;
   }


   /**
    * Adds the four byte counters, encrypted and non-encrypted, in and out, over [from, to] in one
    * query; one summed row of 10, 20, 30 and 40 returns 100. The result equals countEntries plus
    * sumEntries when both are called without a feature.
    */
   @Override
   public long countBetween(long from, long to) throws SQLException {
      String[] columns = {"sum(bytes_in_encrypted) as bytes_in_encrypted", "sum(bytes_out_encrypted) as bytes_out_encrypted", "sum(bytes_in_non_encrypted) as bytes_in_non_encrypted", "sum(bytes_out_non_encrypted) as bytes_out_non_encrypted"};
      String where = "create_date>=? AND create_date<=?";
      //@formatter:off
      List<CacheEntryAccessor> stats = queryEntries(columns, where, new String[] { String.valueOf(from), String.valueOf(to) }, null, null, null, false);
      //@formatter:on
      long sum = 0L;
      for (CacheEntryAccessor stat : stats) {
         sum += stat.getBytesInEncrypted() + stat.getBytesOutEncrypted() + stat.getBytesInNonEncrypted() + stat.getBytesOutNonEncrypted();
      }
      return sum;
   }

   /**
    * Like findByKey but also requires a referer_domain match; the range is [date, limit) and rows
    * come back oldest first.
    */
   @Override
   public List<CacheEntryAccessor> searchRange(String name, String source, long date, long limit) throws SQLException {
      String where = "referer_domain=? AND stat_source=? AND create_date>=? AND create_date <?";
      String[] selectionArgs = new String[] { name, source, String.valueOf(date), String.valueOf(limit) };
      String orderBy = "create_date ASC";
      return queryEntries(columns, where, selectionArgs, null, null, orderBy, false);
   }

   // Doubles single quotes so the value can be placed inside a quoted SQL literal
   private static String escapeSql(String value) {
      return value == null ? null : value.replace("'", "''");
   }

   /**
    * Maps any projection of monthly_statistics, including the UNION queries and the sum aliases,
    * into a MonthlyCacheKey: each field is set only when its column is present, so absent columns
    * keep whatever MonthlyCacheKey starts with.
    */
   public static class StatsRowMapper implements RowMapper<CacheEntryAccessor> {

      @Override
      public CacheEntryAccessor map(RowReader r) throws SQLException {
         MonthlyCacheKey entry = new MonthlyCacheKey();
         if (r.hasColumn("_id")) {
            entry.setRecordId(r.readLong("_id"));
         }
         if (r.hasColumn("stat_source")) {
            entry.setStatSource(r.readString("stat_source"));
         }
         // connection_type is read only when present and non-null, and the stored ordinal indexes
         // ConnectionType.values(); an ordinal outside the enum's range throws
         // ArrayIndexOutOfBoundsException.
         if (r.hasColumn("connection_type") && !r.isNull("connection_type")) {
            entry.setConnType(ConnectionType.values()[(int) r.readLong("connection_type")]);
         }
         if (r.hasColumn("optimization_level")) {
            entry.setOptimizationLevel(r.readInt("optimization_level"));
         }
         if (r.hasColumn("server_region_host")) {
            entry.setServerRegionHost(r.readString("server_region_host"));
         }
         if (r.hasColumn("server_region_port")) {
            entry.setServerRegionPort(r.readInt("server_region_port"));
         }
         if (r.hasColumn("referer_domain")) {
            entry.setReferrerDomain(r.readString("referer_domain"));
         }
         if (r.hasColumn("bytes_from_cache_total")) {
            entry.setBytesFromCache(r.readLong("bytes_from_cache_total"));
         }
         if (r.hasColumn("bytes_total")) {
            entry.setBytesTotal(r.readLong("bytes_total"));
         }
         if (r.hasColumn("cached_request_time")) {
            entry.setCachedRequestTime(r.readLong("cached_request_time"));
         }
         if (r.hasColumn("non_cached_request_time")) {
            entry.setNoncachedRequestTime(r.readLong("non_cached_request_time"));
         }
         if (r.hasColumn("connection_type") && !r.isNull("connection_type")) {
            entry.setConnType(ConnectionType.values()[(int) r.readLong("connection_type")]);
         }
         if (r.hasColumn("create_date")) {
            entry.setDate(r.readLong("create_date"));
         }
         if (r.hasColumn("original_content_length_from_network")) {
            entry.setOriginalContentLengthFromNetwork(r.readLong("original_content_length_from_network"));
         }
         if (r.hasColumn("compressed_content_length_from_network")) {
            entry.setCompressedContentLengthFromNetwork(r.readLong("compressed_content_length_from_network"));
         }
         if (r.hasColumn("bytes_in_encrypted")) {
            entry.setBytesInEncrypted(r.readLong("bytes_in_encrypted"));
         }
         if (r.hasColumn("bytes_out_encrypted")) {
            entry.setBytesOutEncrypted(r.readLong("bytes_out_encrypted"));
         }
         if (r.hasColumn("bytes_in_non_encrypted")) {
            entry.setBytesInNonEncrypted(r.readLong("bytes_in_non_encrypted"));
         }
         if (r.hasColumn("bytes_out_non_encrypted")) {
            entry.setBytesOutNonEncrypted(r.readLong("bytes_out_non_encrypted"));
         }
         if (r.hasColumn("requests_throttled")) {
            entry.setRequestsThrottled(r.readInt("requests_throttled"));
         }
         if (r.hasColumn("video_savings")) {
            entry.setVideoSavings(r.readLong("video_savings"));
         }
         if (r.hasColumn("video_throttle_rate")) {
            entry.setVideoThrottleRate(r.readInt("video_throttle_rate"));
         }
         if (r.hasColumn("protection_level")) {
            entry.setProtectionLevel(r.readInt("protection_level"));
         }
         if (r.hasColumn("requests_total")) {
            entry.setRequests(r.readLong("requests_total"));
         }
         if (r.hasColumn("requests_blocked")) {
            entry.setRequestsBlocked(r.readLong("requests_blocked"));
         }
         if (r.hasColumn("secured_wifi_session_count")) {
            entry.setSecuredWifiSessions(r.readLong("secured_wifi_session_count"));
         }
         if (r.hasColumn("unsecured_wifi_session_count")) {
            entry.setUnSecuredWifiSessions(r.readLong("unsecured_wifi_session_count"));
         }
         if (r.hasColumn("dns_lookups")) {
            entry.setBytesSaved(r.readLong("dns_lookups"));
         }
         if (r.hasColumn("bond_mode")) {
            entry.setBondMode(r.readInt("bond_mode"));
         }
         return entry;

      }

   }
}
