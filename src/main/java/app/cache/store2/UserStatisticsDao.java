/*
 * Stores and reads usage statistics rows in the user_statistics table through the DatabaseProvider
 * held by the base class. refresh inserts a row and returns a ConnectionStats2 built from the same
 * input plus the new row id, and indexOf overwrites an existing row by id. Reads go through
 * selectStatistics, which builds a SELECT, logs it at debug level and maps each row with
 * StatisticsRowMapper. The range totals select summed columns for a create_date window and add the
 * mapped values in Java, optionally keeping only the rows a FeatureFilter matches. describe and
 * keyFor only build UPDATE and DELETE text, ensureKey runs such text, and count is the only method
 * here that calls open and close itself.
 */
package app.cache.store2;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import com.google.common.collect.ObjectArrays;
import app.settings.Asserts;
import app.settings.DateUtils;
import app.settings.StringUtils;
import app.stats.report.FeatureFilter;
import app.billing.prefs.RecordDao;
import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;
import net.dalvebex.db.SqlUtils;
import app.cache.CacheEntryAccessor;
import app.cache.ConnectionStats2;
import app.core.data.local.db.ColumnDefinition;
import app.db.usage.UserStatisticsTable;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

public class UserStatisticsDao extends BaseDao implements RecordDao {
	public static final Logger log = MoboLogger.INSTANCE.getLogger(UserStatisticsDao.class.getName());
	/**
	 * Columns for findPage's grouped query. Each sum(...) carries an alias with the plain column
	 * name, so StatisticsRowMapper's hasColumn checks still find it. The unsummed columns such as
	 * _id, create_date and video_throttle_rate take whatever single value the database returns for
	 * each group.
	 */
	public static final String [] summaryColumns = {
		"_id",
		"referer_domain",
		"stat_source",
		"create_date",
		"optimization_level",
		"server_region_host",
		"server_region_port",
		"connection_type",
		"sum(bytes_from_cache_total) as bytes_from_cache_total",
		"sum(bytes_total) as bytes_total",
		"sum(cached_request_time) as cached_request_time",
		"sum(non_cached_request_time) as non_cached_request_time",
		"sum(original_content_length_from_network) as original_content_length_from_network",
		"sum(compressed_content_length_from_network) as compressed_content_length_from_network",
		"sum(requests_throttled) as requests_throttled",
		"sum(video_savings) as video_savings",
		"sum(requests_total) as requests_total",
		"video_throttle_rate",
		"protection_level",
		"sum(bytes_in_encrypted) as bytes_in_encrypted",
		"sum(bytes_out_encrypted) as bytes_out_encrypted",
		"sum(bytes_in_non_encrypted) as bytes_in_non_encrypted",
		"sum(bytes_out_non_encrypted) as bytes_out_non_encrypted",
	};

	/**
	 * Every column name from UserStatisticsTable.buildColumns, in definition order, filled once in
	 * the constructor. findAll, findRange, findByName, searchRange and findByKey select these, so
	 * they read plain rows rather than sums.
	 */
	public final String [] allColumns;

	public UserStatisticsDao(DatabaseProvider connection) {
		super(connection);
		// Names are gathered into a list and then copied into an array, so the final field holds a
		// plain String[] that can be passed straight to buildSelectQuery.
		List<String> arr = new LinkedList<String>();
		ColumnDefinition [] cols = UserStatisticsTable.buildColumns();
		for(ColumnDefinition c: cols) {
			arr.add(c.getName());
		}
		allColumns = arr.toArray(new String[0]);
	}

	// doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		// Example: O'Brien becomes O''Brien. A null value stays null, and string concatenation in
		// describe then writes the text null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public int indexOf(CacheEntryAccessor record) throws SQLException {
		ColumnValues values = new ColumnValues();
		values.putString("stat_source", StringUtils.nullToEmpty(record.getStatSource()));
		values.putString("referer_domain", record.getReferrerDomain());
		values.putInteger("optimization_level", record.getOptimizationLevel());
		values.putString("server_region_host", record.getServerRegionHost());
		values.putInteger("server_region_port", record.getServerRegionPort());
		values.putLong("bytes_from_cache_total", record.getBytesFromCache());
		values.putLong("bytes_total", record.getBytesTotal());
		values.putLong("cached_request_time", record.getCachedRequestTime());
		values.putLong("non_cached_request_time", record.getNoncachedRequestTime());
		values.putLong("original_content_length_from_network", record.getOriginalContentLengthFromNetwork());
		values.putLong("compressed_content_length_from_network", record.getCompressedContentLengthFromNetwork());
		values.putLong("bytes_in_encrypted", record.getBytesInEncrypted());
		values.putLong("bytes_out_encrypted", record.getBytesOutEncrypted());
		values.putLong("bytes_in_non_encrypted", record.getBytesInNonEncrypted());
		values.putLong("bytes_out_non_encrypted", record.getBytesOutNonEncrypted());
		values.putInteger("requests_throttled", record.getRequestsThrottled());
		values.putLong("video_savings", record.getVideoSavings());
		values.putInteger("video_throttle_rate", record.getVideoThrottleRate());
		values.putInteger("protection_level", record.getProtectionLevel());
		values.putLong("requests_total", record.getRequests());
		values.putLong("requests_blocked", record.getRequestsBlocked());
		values.putLong("secured_wifi_session_count", record.getSecuredWifiSessions());
		values.putLong("unsecured_wifi_session_count", record.getUnSecuredWifiSessions());
		values.putInteger("doubletap_winners", record.getDoubletapWinners());
		values.putLong("dns_lookups", record.getBytesSaved());
		values.putInteger("bond_mode", record.getBondMode());
		// The id is bound to the _id=? placeholder as an argument rather than being joined into
		// the SQL text.
		return connection.update("user_statistics", values, "_id=?", new String [] {String.valueOf(record.getId())});
	}

	@Override
	public void clearAll() throws SQLException {
		// Builds CREATE TABLE IF NOT EXISTS user_statistics(...) from each ColumnDefinition's
		// toString. Because of IF NOT EXISTS, a table that already exists keeps its rows and
		// columns unchanged.
		StringBuilder result = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append("user_statistics").append("(");
		ColumnDefinition [] columnDefs = UserStatisticsTable.buildColumns();
		for(int i=0; i < columnDefs.length; i++) 
		{
			result.append(columnDefs[i].toString());
			// The comma goes only between definitions, because a trailing comma before the closing
			// parenthesis would make the statement invalid.
			if (i != columnDefs.length - 1)
				result.append(",");
		}
		result.append(");");
		log.warn("Recreating table if not exist " + result.toString());
		connection.executeStatement(result.toString());
	}

	@Override
	public boolean hasPending() {
		// Always false, because nothing in this class queues work for later.
		return false;
	}

	/**
	 * Builds SELECT sum(columnName) as scanned over rows where from <= dateColumn < to. A non-null
	 * source adds stat_source <> 'source', which leaves that source's rows out. Example:
	 * create_date, 100, 200 and a null source give the where text create_date>=100 and
	 * create_date<200. Values are written into the text rather than bound, and only source passes
	 * through escapeSql; tableName, columnName and dateColumn go in unchanged.
	 */
	public static String buildScannedQuery(String tableName, String columnName, String dateColumn, long from, long to, String source){
		StringBuilder extra = new StringBuilder();
		if(source != null){
			extra.append("stat_source").append(" <> ").append("'").append(escapeSql(source)).append("'").append(" and ");
		}
		extra.append(dateColumn).append(">=").append(from).append(" and ").append(dateColumn).append("<").append(to);
		String where = extra.toString();

		String monthly_query = SqlUtils.buildSelectQuery(tableName, new String[] { "sum(" + columnName+ ") as scanned" }, where, QueryClauses.GROUP_BY, QueryClauses.HAVING, QueryClauses.ORDER_BY, QueryClauses.LIMIT);
		return  monthly_query;
	}

	@Override
	public long countByKey(long from, long to, String source) throws SQLException {
		// Sums dns_lookups over create_date in [from, to), leaving out rows whose stat_source
		// equals source. refresh and indexOf fill dns_lookups from getBytesSaved.
		final String monthly_query = buildScannedQuery("user_statistics", "dns_lookups", "create_date", from, to, source);
		// The query yields one aggregate row, and LongColumnMapper reads its scanned alias, which
		// is then unboxed to a long.
		return connection.queryUnique(monthly_query, new LongColumnMapper("scanned")).longValue();
	}

	@Override
	public long countBetween(long from, long to) throws SQLException {
		// With no GROUP BY the four sums come back as exactly one aggregate row. The total is
		// therefore encrypted plus non-encrypted bytes, in and out, for create_date between from
		// and to, with both ends included.
		List<CacheEntryAccessor> entries = selectStatistics(new String[] {
			"sum(bytes_in_encrypted) as bytes_in_encrypted",
			"sum(bytes_out_encrypted) as bytes_out_encrypted",
			"sum(bytes_in_non_encrypted) as bytes_in_non_encrypted",
			"sum(bytes_out_non_encrypted) as bytes_out_non_encrypted",
		}, "create_date>=? AND create_date<=?", new String [] {
			String.valueOf(from),
			String.valueOf(to)
		}, null, null, null, false);
		long totalByteIn = 0;
		for(CacheEntryAccessor entry: entries) {
			totalByteIn += entry.getBytesInEncrypted() + entry.getBytesOutEncrypted() + entry.getBytesInNonEncrypted() + entry.getBytesOutNonEncrypted();
		}
		return totalByteIn;
	}

	@Override
	public long countEntries(long from, long to, FeatureFilter filter) throws SQLException {
		String groupBy = null;
		String [] columns = new String[] {
			"sum(bytes_in_encrypted) as bytes_in_encrypted",
			"sum(bytes_out_encrypted) as bytes_out_encrypted"
		};
		// A filter adds its required columns to both the select list and the GROUP BY. The query
		// then returns one summed row per distinct combination of those columns, so filter.matches
		// can accept or reject each group. Example: requiredColumns {stat_source} selects the two
		// sums plus stat_source, grouped by stat_source. Without a filter there is a single
		// aggregate row.
		if(filter != null) {
			columns = ObjectArrays.concat(columns, filter.requiredColumns(), String.class);
			groupBy = StringUtils.join(filter.requiredColumns(), ",");
		}
		List<CacheEntryAccessor> entries = selectStatistics(columns, "create_date>=? AND create_date<=?", new String [] {
			String.valueOf(from),
			String.valueOf(to)
		}, groupBy, null, null, false);
		long totalByteIn = 0;
		for(CacheEntryAccessor entry: entries) {
			if(filter == null || filter.matches(entry)) {
				// Only encrypted bytes, in plus out, are counted here; sumEntries does the same
				// for non-encrypted bytes.
				totalByteIn += entry.getBytesInEncrypted() + entry.getBytesOutEncrypted() ;
			}
		}
		return totalByteIn;

	}

	@Override
	public long sumEntries(long from, long to, FeatureFilter filter) throws SQLException {
		String groupBy = null;
		String [] columns = new String[] {
			"sum(bytes_in_non_encrypted) as bytes_in_non_encrypted",
			"sum(bytes_out_non_encrypted) as bytes_out_non_encrypted"
		};
		// Same grouping scheme as countEntries, so each group the filter matches adds its
		// non-encrypted in and out bytes.
		if(filter != null) {
			columns = ObjectArrays.concat(columns, filter.requiredColumns(), String.class);
			groupBy = StringUtils.join(filter.requiredColumns(), ",");
		}
		List<CacheEntryAccessor> entries = selectStatistics(columns, "create_date>=? AND create_date<=?", new String [] {
			String.valueOf(from),
			String.valueOf(to)
		}, groupBy, null, null, false);
		long totalByteIn = 0;
		for(CacheEntryAccessor entry: entries) {
			if(filter == null || filter.matches(entry)) {
				totalByteIn += entry.getBytesInNonEncrypted() + entry.getBytesOutNonEncrypted();
			}
		}
		return totalByteIn;
	}

	@Override
	public long maxEntries(long from, long to, FeatureFilter filter) throws SQLException {
		// No GROUP BY is used and no filter columns are selected, so the single aggregate row
		// carries only the requests_blocked sum. filter.matches therefore sees an entry with just
		// that one field set. The requests_blocked>0 condition leaves out rows at zero or below
		// before summing.
		List<CacheEntryAccessor> entries = selectStatistics(new String[] {
			"sum(requests_blocked) as requests_blocked",
		}, "create_date>=? AND create_date<=? AND requests_blocked>0", new String [] {
			String.valueOf(from),
			String.valueOf(to)
		}, null, null, null, false);
		long totalRequestsBlocked = 0;
		for(CacheEntryAccessor entry: entries) {
			if(filter == null || filter.matches(entry)) {
				totalRequestsBlocked += entry.getRequestsBlocked();
			}
		}
		return totalRequestsBlocked;
	}

	@Override
	public long minEntries(long from, long to, FeatureFilter filter) throws SQLException {
		// Sums bytes_total for create_date between from and to, both ends included, as one
		// aggregate row. As in maxEntries, a filter is tested against an entry whose only set
		// field is bytesTotal.
		List<CacheEntryAccessor> entries = selectStatistics(new String[] {
			"sum(bytes_total) as bytes_total",
		}, "create_date>=? AND create_date<=?", new String [] {
			String.valueOf(from),
			String.valueOf(to)
		}, null, null, null, false);
		long totalBytesTotal = 0;
		for(CacheEntryAccessor entry: entries) {
			if(filter == null || filter.matches(entry)) {
				totalBytesTotal += entry.getBytesTotal();
			}
		}
		return totalBytesTotal;
	}

	// bytes recorded over a cellular connection while wifi was the active network
	@Override
	public long countMatching(long from, long to, FeatureFilter filter) throws SQLException {
		// refresh stores enum ordinals in connection_type and active_network, so the ordinals are
		// bound here as strings to compare with those integer columns.
		ConnectionType cellular = ConnectionType.CELLULAR;
		String cellularString = String.valueOf(cellular.ordinal());
		ConnectionType wifi = ConnectionType.WIFI;
		// This runs at warn level on every call.
		log.warn("Cellular string: {}  WIFI String: {}", cellularString, String.valueOf(wifi.ordinal()));
		List<CacheEntryAccessor> entries = selectStatistics(new String[] {
			"sum(bytes_total) as bytes_total",
		}, "create_date>=? AND create_date<=? AND active_network=? AND connection_type=?", new String [] {
			String.valueOf(from),
			String.valueOf(to),
			String.valueOf(wifi.ordinal()),
			String.valueOf(cellular.ordinal())
		}, null, null, null, false);
		long totalBytesTotal = 0;
		for(CacheEntryAccessor entry: entries) {
			if(filter == null || filter.matches(entry)) {
				totalBytesTotal += entry.getBytesTotal();
			}
		}
		return totalBytesTotal;
	}

	/**
	 * Opens first, then totals bytes from now minus the configured maximum server quota range up
	 * to now. Returns 0 when the query fails, and always closes the connection afterwards.
	 */
	@Override
	public long count() {
		try {
			open();
			// The window start comes from DateUtils.offsetTimeMillis, given the negated configured
			// range as one of its offsets, and the window ends at the current time.
			return countBetween(DateUtils.offsetTimeMillis(null, null, null, -MoboConfigInstance.get().getGlobal().getMaxServerQuotaRange(), 0, 0, 0, 0), System.currentTimeMillis());
		}
		catch(SQLException e) {
			// Only a fixed message is logged. The method then falls through to return 0, so a
			// failed query and a window with no bytes look the same to callers.
			log.error("could not set bytesInOutServer");
		}
		finally {
			// This runs both after the return value is computed and after a caught SQLException.
			close();
		}
		return 0;
	}

	@Override
	public CacheEntryAccessor refresh(CacheEntryAccessor savingsOverview) throws SQLException {
		// Inserts a new row that includes connection_type, create_date and active_network, which
		// indexOf does not write. It then copies the same input values, plus the id from
		// insertRow, into a fresh ConnectionStats2, so the caller gets the stored record without
		// reading it back.
		ColumnValues values = new ColumnValues();
		values.putString("stat_source", StringUtils.nullToEmpty(savingsOverview.getStatSource()));
		values.putString("referer_domain", savingsOverview.getReferrerDomain());
		// The ternary stores a null connection type as a null column value instead of calling
		// ordinal on null. The cast boxes the ordinal as a Long.
		values.putLong("connection_type", savingsOverview.getConnectionType() == null? null: (long) savingsOverview.getConnectionType().ordinal());
		values.putInteger("optimization_level", savingsOverview.getOptimizationLevel());
		values.putString("server_region_host", savingsOverview.getServerRegionHost());
		values.putInteger("server_region_port", savingsOverview.getServerRegionPort());
		values.putLong("bytes_from_cache_total", savingsOverview.getBytesFromCache());
		values.putLong("bytes_total", savingsOverview.getBytesTotal());
		values.putLong("cached_request_time", savingsOverview.getCachedRequestTime());
		values.putLong("non_cached_request_time", savingsOverview.getNoncachedRequestTime());
		values.putLong("create_date", savingsOverview.getDate());
		values.putLong("original_content_length_from_network", savingsOverview.getOriginalContentLengthFromNetwork());
		values.putLong("compressed_content_length_from_network", savingsOverview.getCompressedContentLengthFromNetwork());
		values.putLong("bytes_in_encrypted", savingsOverview.getBytesInEncrypted());
		values.putLong("bytes_out_encrypted", savingsOverview.getBytesOutEncrypted());
		values.putLong("bytes_in_non_encrypted", savingsOverview.getBytesInNonEncrypted());
		values.putLong("bytes_out_non_encrypted", savingsOverview.getBytesOutNonEncrypted());
		values.putInteger("requests_throttled", savingsOverview.getRequestsThrottled());
		values.putLong("video_savings", savingsOverview.getVideoSavings());
		values.putInteger("video_throttle_rate", savingsOverview.getVideoThrottleRate());
		values.putInteger("protection_level", savingsOverview.getProtectionLevel());
		values.putLong("requests_total", savingsOverview.getRequests());
		values.putLong("requests_blocked", savingsOverview.getRequestsBlocked());
		values.putLong("secured_wifi_session_count", savingsOverview.getSecuredWifiSessions());
		values.putLong("unsecured_wifi_session_count", savingsOverview.getUnSecuredWifiSessions());
		values.putLong("active_network", savingsOverview.getActiveNetwork() != null? (long) savingsOverview.getActiveNetwork().ordinal(): null);
		values.putInteger("doubletap_winners", savingsOverview.getDoubletapWinners());
		values.putLong("dns_lookups", savingsOverview.getBytesSaved());
		values.putInteger("bond_mode", savingsOverview.getBondMode());
		// The value insertRow returns becomes the record id set on the returned stats object.
		long id = connection.insertRow("user_statistics", values);
		ConnectionStats2 stats = new ConnectionStats2();
		stats.setStatSource(savingsOverview.getStatSource());
		stats.setReferrerDomain(savingsOverview.getReferrerDomain());
		stats.setConnType(savingsOverview.getConnectionType());
		stats.setOptimizationLevel(savingsOverview.getOptimizationLevel());
		stats.setServerRegionHost(savingsOverview.getServerRegionHost());
		stats.setServerRegionPort(savingsOverview.getServerRegionPort());
		stats.setBytesFromCache(savingsOverview.getBytesFromCache());
		stats.setBytesTotal(savingsOverview.getBytesTotal());
		stats.setCachedRequestTime(savingsOverview.getCachedRequestTime());
		stats.setNoncachedRequestTime(savingsOverview.getNoncachedRequestTime());
		stats.setDate(savingsOverview.getDate());
		stats.setOriginalContentLengthFromNetwork(savingsOverview.getOriginalContentLengthFromNetwork());
		stats.setCompressedContentLengthFromNetwork(savingsOverview.getCompressedContentLengthFromNetwork());
		stats.setBytesInEncrypted(savingsOverview.getBytesInEncrypted());
		stats.setBytesOutNonEncrypted(savingsOverview.getBytesOutNonEncrypted());
		stats.setBytesOutEncrypted(savingsOverview.getBytesOutEncrypted());
		stats.setBytesInNonEncrypted(savingsOverview.getBytesInNonEncrypted());
		stats.setRequestsThrottled(savingsOverview.getRequestsThrottled());
		stats.setVideoSavings(savingsOverview.getVideoSavings());
		stats.setVideoThrottleRate(savingsOverview.getVideoThrottleRate());
		stats.setProtectionLevel(savingsOverview.getProtectionLevel());
		stats.setRequests(savingsOverview.getRequests());
		stats.setRequestsBlocked(savingsOverview.getRequestsBlocked());
		stats.setSecuredWifiSessions(savingsOverview.getSecuredWifiSessions());
		stats.setUnSecuredWifiSessions(savingsOverview.getUnSecuredWifiSessions());
		stats.setActiveNetwork(savingsOverview.getActiveNetwork());
		stats.setDoubletapWinners(savingsOverview.getDoubletapWinners());
		stats.setRecordId(id);
		stats.setBytesSaved(savingsOverview.getBytesSaved());
		stats.setBondMode(savingsOverview.getBondMode());
		return stats;
	}

	@Override
	public void ensureKey(String key) throws SQLException {
		// Runs the given text as one SQL statement with nothing bound; keyFor and describe produce
		// text of this kind.
		connection.executeStatement(key);
	}

	@Override
	public String describe(CacheEntryAccessor entry) {
		// Builds UPDATE text with the values inlined. String fields go through escapeSql inside
		// quotes, numbers are appended directly, and optimization_level and server_region_port are
		// quoted as well. It sets the same columns as indexOf except doubletap_winners and
		// dns_lookups. Example: an entry with id 7 ends the text with where _id=7.
		return
			"update user_statistics set referer_domain='" + escapeSql(entry.getReferrerDomain()) + "'," +
			"stat_source='" + escapeSql(entry.getStatSource()) + "'," +
			"optimization_level='" + entry.getOptimizationLevel() + "'," +
			"server_region_host='" + escapeSql(entry.getServerRegionHost()) + "'," +
			"server_region_port='" + entry.getServerRegionPort() + "'," +
			"bytes_from_cache_total=" + entry.getBytesFromCache() + "," +
			"bytes_total=" + entry.getBytesTotal() + "," +
			"cached_request_time=" + entry.getCachedRequestTime() + "," +
			"non_cached_request_time=" + entry.getNoncachedRequestTime() + "," +
			"original_content_length_from_network=" + entry.getOriginalContentLengthFromNetwork() + "," +
			"compressed_content_length_from_network=" + entry.getCompressedContentLengthFromNetwork() + "," +
			"bytes_in_encrypted=" + entry.getBytesInEncrypted() + "," +
			"bytes_out_encrypted=" + entry.getBytesOutEncrypted() + "," +
			"bytes_in_non_encrypted=" + entry.getBytesInNonEncrypted() + "," +
			"bytes_out_non_encrypted=" + entry.getBytesOutNonEncrypted() + "," +
			"requests_throttled=" + entry.getRequestsThrottled() + "," +
			"video_savings=" + entry.getVideoSavings() + "," +
			"video_throttle_rate=" + entry.getVideoThrottleRate() + "," +
			"protection_level=" + entry.getProtectionLevel() + "," +
			"requests_total=" + entry.getRequests() + "," +
			"requests_blocked=" + entry.getRequestsBlocked() + "," +
			"secured_wifi_session_count=" + entry.getSecuredWifiSessions() + "," +
			"unsecured_wifi_session_count=" + entry.getUnSecuredWifiSessions() + "," +
			"bond_mode=" + entry.getBondMode() +
			" where _id=" + entry.getId();
	}

	@Override
	public String keyFor(long id) {
		// Example: id 42 gives delete from user_statistics where _id=42. This only builds the
		// text; something such as ensureKey has to run it.
		return
			"delete from user_statistics " +
			"where _id=" + id;
	}

	@Override
	public List<CacheEntryAccessor> findPage(long from, long to) throws SQLException {
		// Returns one summed row per referer_domain and stat_source pair with create_date in
		// [from, to), ordered by bytes_from_cache_total descending.
		String groupBy = "referer_domain,stat_source";
		return selectStatistics(summaryColumns, "create_date>=? AND create_date<?", new String [] {
			String.valueOf(from),
			String.valueOf(to)
		}, groupBy, null, "bytes_from_cache_total DESC", false);
	}

	/**
	 * Shared read path. Columns may be plain names or sum(...) as name expressions, the provider
	 * fills whereClause placeholders from selectionArgs, and the limit always comes from
	 * QueryClauses.LIMIT. Every row is mapped by a new StatisticsRowMapper, which sets only the
	 * fields whose columns appear in the result.
	 */
	public final List<CacheEntryAccessor> selectStatistics(String[] columns, String whereClause, String[] selectionArgs, String groupby, String having, String orderBy, boolean printQuery) throws SQLException {
		String sql = SqlUtils.buildSelectQuery("user_statistics", columns, whereClause, groupby, having, orderBy, QueryClauses.LIMIT);
		// The guard skips the Asserts.callerStack call when debug logging is off.
		if(log.isDebugEnabled()) {
			log.debug("selectAll: {} from {}", sql, Asserts.callerStack(4));
		}
		return connection.queryList(sql, selectionArgs, new StatisticsRowMapper(), printQuery);
	}

	@Override
	public List<CacheEntryAccessor> findAll() throws SQLException {
		// Returns every row, unfiltered and unsummed, ordered by bytes_from_cache_total
		// descending.
		return selectStatistics(allColumns, null, null, null, null, "bytes_from_cache_total DESC", false);
	}

	public List<CacheEntryAccessor> findDistinctRefererAndSource(long from, long to) throws SQLException {
		// The window here is create_date in (from, to], the reverse of findPage's [from, to). The
		// mapped entries carry only the referer domain and stat source.
		String selectSql = "SELECT DISTINCT referer_domain, stat_source FROM user_statistics WHERE create_date > ? AND create_date <= ?";
		return connection.queryList(selectSql, new String [] { String.valueOf(from), String.valueOf(to) }, new StatisticsRowMapper(), false);
	}

	public List<CacheEntryAccessor> findDistinctStatSources(long from, long to) throws SQLException {
		// Uses the same (from, to] window; the mapper sets only stat_source on each entry and
		// leaves every other field unset.
		final String selectSql = "SELECT DISTINCT stat_source FROM user_statistics WHERE create_date > ? AND create_date <= ?";
		return connection.queryList(selectSql, new String [] { String.valueOf(from), String.valueOf(to) }, new StatisticsRowMapper(), false);
	}

	@Override
	public List<CacheEntryAccessor> findByName(String name, long id) throws SQLException {
		// Matches an exact referer_domain together with a create_date equal to the id argument,
		// which is bound as a string.
		return selectStatistics(allColumns, "referer_domain=? AND create_date=?", new String [] { name, String.valueOf(id)}, null, null, null, false);
	}

	@Override
	public List<CacheEntryAccessor> searchRange(String name, String source, long from, long to) throws SQLException {
		// Selects plain rows for one referer_domain and stat_source pair with create_date in
		// (from, to], oldest first.
		return selectStatistics(allColumns, "referer_domain=? AND stat_source=? AND create_date>? AND create_date <=?", new String [] { name, source , String.valueOf(from), String.valueOf(to)}, null, null, "create_date ASC", false);
	}

	@Override
	public List<CacheEntryAccessor> findByKey(String key, long from, long to) throws SQLException {
		// key is compared with stat_source over the window (from, to], and rows come back oldest
		// first.
		return selectStatistics(allColumns, "stat_source=? AND create_date>? AND create_date <=?", new String [] { key, String.valueOf(from), String.valueOf(to)}, null, null, "create_date ASC", false);
	}

	@Override
	public List<CacheEntryAccessor> findRange(long from, long to) throws SQLException {
		// Both ends of the window are included here, unlike findPage, whose end is exclusive.
		return selectStatistics(allColumns, "create_date>=? AND create_date<=?", new String [] {
			String.valueOf(from),
			String.valueOf(to)
		}, null, null, "bytes_from_cache_total DESC", false);
	}

	@Override
	public void compact() throws SQLException {
		// No condition or arguments are passed, so the delete is not limited to an id or a date
		// window, unlike keyFor's text.
		int rowsAffected = connection.delete("user_statistics", null, null);
		log.info("Deleted " + rowsAffected + " rows from user_statistics");
	}

	/**
	 * Maps one result row to a ConnectionStats2, setting each field only when its column is in the
	 * result, so partial selects such as countBetween's four sums leave the other fields unset.
	 * Summed columns are found because every sum carries an alias with the plain column name.
	 */
	public static class StatisticsRowMapper implements RowMapper<CacheEntryAccessor> {
		@Override
		public ConnectionStats2 map(RowReader entry) throws SQLException {
			ConnectionStats2 stats2 = new ConnectionStats2();
			if (entry.hasColumn("_id"))
				stats2.setRecordId(entry.readLong("_id"));
			if (entry.hasColumn("stat_source"))
				stats2.setStatSource(entry.readString("stat_source"));
			if (entry.hasColumn("optimization_level"))
				stats2.setOptimizationLevel(entry.readInt("optimization_level"));
			if (entry.hasColumn("server_region_host"))
				stats2.setServerRegionHost(entry.readString("server_region_host"));
			if (entry.hasColumn("server_region_port"))
				stats2.setServerRegionPort(entry.readInt("server_region_port"));
			if (entry.hasColumn("referer_domain"))
				stats2.setReferrerDomain(entry.readString("referer_domain"));
			if (entry.hasColumn("bytes_from_cache_total"))
				stats2.setBytesFromCache(entry.readLong("bytes_from_cache_total"));
			if (entry.hasColumn("bytes_total"))
				stats2.setBytesTotal(entry.readLong("bytes_total"));
			if (entry.hasColumn("cached_request_time"))
				stats2.setCachedRequestTime(entry.readLong("cached_request_time"));
			if (entry.hasColumn("non_cached_request_time"))
				stats2.setNoncachedRequestTime(entry.readLong("non_cached_request_time"));
			// The stored value is an ordinal written by refresh and indexes
			// ConnectionType.values(), so the enum's order must match the order used when the rows
			// were written. A value outside the array throws ArrayIndexOutOfBoundsException. A
			// null column is skipped and leaves the field unset.
			if (entry.hasColumn("connection_type")) {
				if(!entry.isNull("connection_type")) {
					stats2.setConnType(ConnectionType.values()[(int) entry.readLong("connection_type")]);
				}
			}
			if (entry.hasColumn("create_date"))
				stats2.setDate(entry.readLong("create_date"));
			if (entry.hasColumn("original_content_length_from_network"))
				stats2.setOriginalContentLengthFromNetwork(entry.readLong("original_content_length_from_network"));
			if (entry.hasColumn("compressed_content_length_from_network"))
				stats2.setCompressedContentLengthFromNetwork(entry.readLong("compressed_content_length_from_network"));
			if (entry.hasColumn("bytes_in_encrypted"))
				stats2.setBytesInEncrypted(entry.readLong("bytes_in_encrypted"));
			if (entry.hasColumn("bytes_out_encrypted"))
				stats2.setBytesOutEncrypted(entry.readLong("bytes_out_encrypted"));
			if (entry.hasColumn("bytes_in_non_encrypted"))
				stats2.setBytesInNonEncrypted(entry.readLong("bytes_in_non_encrypted"));
			if (entry.hasColumn("bytes_out_non_encrypted"))
				stats2.setBytesOutNonEncrypted(entry.readLong("bytes_out_non_encrypted"));
			if (entry.hasColumn("requests_throttled"))
				stats2.setRequestsThrottled(entry.readInt("requests_throttled"));
			if (entry.hasColumn("video_savings"))
				stats2.setVideoSavings(entry.readLong("video_savings"));
			if (entry.hasColumn("video_throttle_rate"))
				stats2.setVideoThrottleRate(entry.readInt("video_throttle_rate"));
			if (entry.hasColumn("protection_level"))
				stats2.setProtectionLevel(entry.readInt("protection_level"));
			if (entry.hasColumn("requests_total"))
				stats2.setRequests(entry.readLong("requests_total"));
			if (entry.hasColumn("requests_blocked"))
				stats2.setRequestsBlocked(entry.readLong("requests_blocked"));
			if (entry.hasColumn("secured_wifi_session_count"))
				stats2.setSecuredWifiSessions(entry.readLong("secured_wifi_session_count"));
			if (entry.hasColumn("unsecured_wifi_session_count"))
				stats2.setUnSecuredWifiSessions(entry.readLong("unsecured_wifi_session_count"));
			// Follows the same ordinal rule as connection_type, with the presence and null checks
			// combined in one condition.
			if (entry.hasColumn("active_network") && !entry.isNull("active_network"))
				stats2.setActiveNetwork(ConnectionType.values()[(int) entry.readLong("active_network")]);
			if (entry.hasColumn("doubletap_winners"))
				stats2.setDoubletapWinners(entry.readInt("doubletap_winners"));
			// dns_lookups feeds bytesSaved, the reverse of how refresh and indexOf write it from
			// getBytesSaved.
			if (entry.hasColumn("dns_lookups"))
				stats2.setBytesSaved(entry.readLong("dns_lookups"));
			if (entry.hasColumn("bond_mode"))
				stats2.setBondMode(entry.readInt("bond_mode"));
			return stats2;
		}
	}
}
