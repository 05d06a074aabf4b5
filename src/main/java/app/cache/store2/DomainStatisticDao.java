/*
 * Keeps one row of per-domain connection counters in the domain_statistic table and reads those
 * rows back as ConnectionStats, or as CacheItem summaries for top-domain lists. saveMessage
 * inserts a row with every last_post_ counter at zero, and updateMessage overwrites the whole row.
 * findRange selects rows where any compared counter differs from its last_post_ copy. After such
 * rows are handled, updateLastPostStats copies the live counters into the last_post_ columns and
 * stamps post_to_mmc_date, while markAttemptPostToMmc stamps only attempt_post_to_mmc_date. The
 * batch methods apply these per row inside one transaction, and listAll and findSince read in
 * pages sized by the global sqlimit setting.
 */
package app.cache.store2;

import app.billing.prefs.MessageDao;
import app.billing.prefs.Work;
import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;
import net.dalvebex.db.SqlUtils;
import app.cache.CacheItem;
import app.cache.ConnectionStats;
import app.core.data.local.db.ColumnDefinition;
import app.db.usage.DomainStatisticTable;
import app.settings.Asserts;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Works through the connection and runInTransaction inherited from BaseDao, and every statement
 * here targets domain_statistic except deleteByKey, which acts on daily_domain_statistic.
 */
public class DomainStatisticDao extends BaseDao implements MessageDao {

    /**
     * One logger is shared by all instances; it logs at debug level on each insert and at info
     * level after each delete.
     */
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(DomainStatisticDao.class
            .getName());

    /**
     * Filled once in the constructor, in the order DomainStatisticTable.columns() returns, and
     * read by findSince to build its select list; every caller sees this same array instance.
     */
    public final String[] columnNames;

    /**
     * Builds the column list once from DomainStatisticTable, and findSince selects exactly these columns.
     */
    public DomainStatisticDao(DatabaseProvider connection) {
        super(connection);
        // A growable list gathers the names because the loop appends one name per column
        // definition.
        List<String> columnNames = new LinkedList<String>();
        ColumnDefinition[] columns = DomainStatisticTable.columns();
        for (ColumnDefinition columnDefinition : columns) {
            columnNames.add(columnDefinition.name());
        }
        // toArray with a zero-length template returns a String[] exactly as long as the list, so
        // an empty column set gives an empty array rather than null.
        this.columnNames = columnNames.toArray(new String[0]);
    }

    /**
     * Maps only the domain, byte totals and update_date columns, so a top-domains query must return
     * columns with those names.
     */
    public static class SummaryRowMapper implements RowMapper<CacheItem> {

        /**
         * Builds one CacheItem per result row: domain becomes the name, update_date becomes the
         * millisecond timestamp, and three byte totals are copied; any other columns in the row
         * are ignored.
         */
        @Override
		public CacheItem map(RowReader reader) throws SQLException {

            CacheItem summary = new CacheItem();

            summary.setName(reader.readString("domain"));
            summary.setBytesInTotal(reader.readLong("bytes_in_total"));
            summary.setBytesOutTotal(reader.readLong("bytes_out_total"));
            summary.setBytesOutFromCache(reader.readLong("bytes_out_from_cache"));
            summary.setTimestampMillis(reader.readLong("update_date"));

            return summary;
        }
    }

    /**
     * Inserts a new row from stats and returns a separate ConnectionStats that carries the
     * generated _id, leaving the argument without that id. create_date is taken from the current
     * clock, and update_date comes from stats, so findRange's update_date test uses the caller's
     * value. Every last_post_ column starts at 0, so any nonzero compared counter makes the new
     * row a findRange candidate as soon as its other conditions hold.
     */
    @Override
    public ConnectionStats saveMessage(ConnectionStats stats) throws SQLException {

        ColumnValues values = new ColumnValues();
        values.putString("domain", stats.getDomain());
        values.putString("stat_source", stats.getStatSource());
        values.putString("stat_source_name", stats.getStatSourceName());
        // Stores the enum ordinal, for example 2 for the third constant, or null when no type is
        // set. Reordering that enum's constants would change the meaning of rows already stored.
        values.putLong("connection_type",
                stats.getConnectionType() == null ? null : (long) stats.getConnectionType().ordinal());
        // A missing sub-type is stored as the text UNKNOWN, while the returned copy at the end
        // keeps whatever stats held, null included.
        values.putString("connection_sub_type", stats.getConnectionSubType() == null ? "UNKNOWN" : stats
                .getConnectionSubType());
        // Booleans are kept as 1 or 0 in integer columns; the same encoding is used for
        // is_domain_cached below.
        values.putLong("is_tunnelled", stats.isTunnelled() ? 1L : 0L);
        values.putString("operating_mode", stats.getOperatingMode());
        values.putLong("is_domain_cached", stats.isDomainCached() ? 1L : 0L);
        values.putInteger("optimization_level", stats.getOptimizationLevel());
        values.putString("server_region_host", stats.getServerRegionHost());
        values.putInteger("server_region_port", stats.getServerRegionPort());
        values.putLong("bytes_in_total", stats.getBytesInTotal());
        values.putLong("bytes_in_cachable", stats.getBytesInCachable());
        values.putLong("bytes_out_total", stats.getBytesOutTotal());
        values.putLong("bytes_out_cachable", stats.getBytesOutCachable());
        values.putLong("bytes_out_from_cache", stats.getBytesOutFromCache());
        values.putLong("bytes_in_from_cache", stats.getBytesInFromCache());

        values.putLong("requests_total", stats.getRequestsTotal());
        values.putLong("requests_blocked", stats.getRequestsBlocked());
        values.putLong("requests_cachable", stats.getRequestsCachable());
        values.putLong("doubletapped_connections", stats.getDoubletappedConnections());
        values.putLong("responses_chunked_processed", stats.getResponsesChunkedProcessed());
        values.putLong("bytes_in_from_network_chunked_processed", stats.getBytesInFromNetworkChunkedProcessed());
        values.putLong("open_connections_count", stats.getOpenConnectionsCount());
        values.putLong("open_connections_duration", stats.getOpenConnectionsDuration());
        values.putLong("duration_millis", stats.getDurationMillis());
        values.putLong("duration_millis_from_cache", stats.getDurationMillisFromCache());

        values.putLong("bytes_out_encrypted", stats.getBytesOutEncrypted());
        values.putLong("bytes_in_encrypted", stats.getBytesInEncrypted());
        values.putLong("bytes_out_non_encrypted", stats.getBytesOutNonEncrypted());
        values.putLong("bytes_in_non_encrypted", stats.getBytesInNonEncrypted());

        // Zero baselines mean the first findRange comparison counts each whole counter as changed.
        // For example, bytes_in_total 500 against last_post_bytes_in_total 0 qualifies the row.
        values.putInteger("last_post_bytes_in_total", 0);
        values.putInteger("last_post_bytes_in_cachable", 0);
        values.putInteger("last_post_bytes_out_total", 0);
        values.putInteger("last_post_bytes_out_cachable", 0);
        values.putInteger("last_post_bytes_out_from_cache", 0);
        values.putInteger("last_post_bytes_in_from_cache", 0);

        values.putInteger("last_post_requests_total", 0);
        values.putInteger("last_post_requests_blocked", 0);
        values.putInteger("last_post_requests_cachable", 0);
        values.putInteger("last_post_doubletapped_connections", 0);
        values.putInteger("last_post_responses_chunked_processed", 0);
        values.putInteger("last_post_bytes_in_from_network_chunked_processed", 0);
        values.putInteger("last_post_open_connections_count", 0);
        values.putInteger("last_post_open_connections_duration", 0);
        values.putInteger("last_post_duration_millis", 0);
        values.putInteger("last_post_duration_millis_from_cache", 0);

        values.putInteger("last_post_bytes_out_encrypted", 0);
        values.putInteger("last_post_bytes_in_encrypted", 0);
        values.putInteger("last_post_bytes_out_non_encrypted", 0);
        values.putInteger("last_post_bytes_in_non_encrypted", 0);

        // Only the insert sets create_date, and updateMessage leaves it alone, so findSince's
        // create_date window is fixed at insertion time.
        values.putLong("create_date", (new Date()).getTime());
        values.putLong("update_date", stats.getUpdateDate());
        // Both post dates are written from stats here, but the returned object gets 0 for both. A
        // nonzero attempt_post_to_mmc_date stored here keeps the row out of findRange.
        values.putLong("post_to_mmc_date", stats.getPostToMmcDate());
        values.putLong("attempt_post_to_mmc_date", stats.getAttemptPostToMmcDate());

        values.putLong("requests_served_from_cache", stats.getRequestsServedFromCache());
        values.putLong("last_post_requests_served_from_cache", stats.getLastPostRequestsServedFromCache());

        values.putLong("original_content_length_from_network", stats.getOriginalContentLengthFromNetwork());
        values.putLong("compressed_content_length_from_network", stats.getCompressedContentLengthFromNetwork());
        values.putLong("compressed_requests_total", stats.getCompressedRequestsTotal());
        values.putLong("compressed_requests_larger_than_original", stats.getCompressedRequestsLargerThanOriginal());
        values.putInteger("requests_throttled", stats.getRequestsThrottled());
        values.putLong("video_savings", stats.getVideoSavings());
        values.putInteger("video_throttle_rate", stats.getVideoThrottleRate());
        // These last_post_ baselines start at zero like the ones above, although findRange does
        // not compare these particular columns.
        values.putInteger("last_post_original_content_length_from_network", 0);
        values.putInteger("last_post_compressed_content_length_from_network", 0);
        values.putInteger("last_post_compressed_requests_total", 0);
        values.putInteger("last_post_compressed_requests_larger_than_original", 0);
        values.putInteger("last_post_requests_throttled", 0);
        values.putInteger("last_post_video_savings", 0);
        values.putInteger("protection_level", stats.getProtectionLevel());

        values.putLong("forwarded_requests_total", stats.getForwardedRequestsTotal());
        values.putInteger("last_post_forwarded_requests_total", 0);

        values.putLong("network_access_point_id" , stats.getNetworkAccessPointRowId());
        // Uses the same ordinal-or-null encoding as connection_type, so the order of the network
        // enum's constants is stored meaning as well.
        values.putLong("active_network" ,
                stats.getActiveNetwork() == null ? null : (long) stats.getActiveNetwork().ordinal());
        values.putInteger("doubletap_winners", stats.getDoubletapWinners());
        values.putInteger("last_post_doubletap_winners", 0);
        values.putInteger("signal_level", stats.getSignalLevel());
        values.putInteger("bond_mode", stats.getBondMode());

        values.putLong("lb_threshold_diff", stats.getLbThresholdDiff());
        values.putInteger("last_post_lb_threshold_diff", 0);

        values.putLong("connections", stats.getConnections());
        values.putInteger("last_post_connections", 0);
        values.putLong("dt_switches", stats.getDtSwitches());
        values.putInteger("last_post_dt_switches", 0);
        values.putLong("dns_lookups", stats.getDnsLookups());

		// Logs only the domain and access point id, not the counters, at debug level before the
		// insert runs.
		LOG.debug("Create new Domain Statistic - domain={}, networkAccessPointId={}", stats.getDomain(),
				stats.getNetworkAccessPointRowId());

        // insertRow returns the generated key, which becomes the _id that every later update in
        // this class matches on.
        long insertId = connection.insertRow("domain_statistic", values);
        // The returned copy is built field by field from stats, not read back from the row. Open
        // connection count and duration and both post dates are forced to 0, and of the last_post_
        // fields only doubletap winners is set, to 0.
        ConnectionStats conStats = new ConnectionStats();
        conStats.setDomain(stats.getDomain());
        conStats.setStatSource(stats.getStatSource());
        conStats.setStatSourceName(stats.getStatSourceName());
        conStats.setConnectionType(stats.getConnectionType());
        conStats.setConnectionSubType(stats.getConnectionSubType());
        conStats.setTunnelled(stats.isTunnelled());
        conStats.setOperatingMode(stats.getOperatingMode());
        conStats.setDomainCached(stats.isDomainCached());
        conStats.setOptimizationLevel(stats.getOptimizationLevel());
        conStats.setServerRegionHost(stats.getServerRegionHost());
        conStats.setServerRegionPort(stats.getServerRegionPort());

        conStats.setBytesInTotal(stats.getBytesInTotal());
        conStats.setBytesInCachable(stats.getBytesInCachable());
        conStats.setBytesOutTotal(stats.getBytesOutTotal());
        conStats.setBytesOutCachable(stats.getBytesOutCachable());
        conStats.setBytesOutFromCache(stats.getBytesOutFromCache());
        conStats.setBytesInFromCache(stats.getBytesInFromCache());

        conStats.setRequestsTotal(stats.getRequestsTotal());
        conStats.setRequestsBlocked(stats.getRequestsBlocked());
        conStats.setRequestsCachable(stats.getRequestsCachable());
        conStats.setDoubletappedConnections(stats.getDoubletappedConnections());
        conStats.setResponsesChunkedProcessed(stats.getResponsesChunkedProcessed());
        conStats.setBytesInFromNetworkChunkedProcessed(stats.getBytesInFromNetworkChunkedProcessed());
        // The row keeps the caller's open connection values, but this copy reports 0 for both, so
        // the object and the row differ in these two fields.
        conStats.setOpenConnectionsCount(0L);
        conStats.setOpenConnectionsDuration(0L);
        conStats.setUpdateDate(stats.getUpdateDate());

        conStats.setPostToMmcDate(0L);

        conStats.setAttemptPostToMmcDate(0L);

        conStats.setRequestsServedFromCache(stats.getRequestsServedFromCache());

        conStats.setDurationMillis(stats.getDurationMillis());
        conStats.setDurationMillisFromCache(stats.getDurationMillisFromCache());

        conStats.setOriginalContentLengthFromNetwork(stats.getOriginalContentLengthFromNetwork());
        conStats.setCompressedContentLengthFromNetwork(stats.getCompressedContentLengthFromNetwork());
        conStats.setForwardedRequestsTotal(stats.getForwardedRequestsTotal());
        conStats.setCompressedRequestsTotal(stats.getCompressedRequestsTotal());
        conStats.setCompressedRequestsLargerThanOriginal(stats.getCompressedRequestsLargerThanOriginal());

        conStats.setBytesOutEncrypted(stats.getBytesOutEncrypted());
        conStats.setBytesInEncrypted(stats.getBytesInEncrypted());
        conStats.setBytesOutNonEncrypted(stats.getBytesOutNonEncrypted());
        conStats.setBytesInNonEncrypted(stats.getBytesInNonEncrypted());

        conStats.setRequestsThrottled(stats.getRequestsThrottled());
        conStats.setVideoSavings(stats.getVideoSavings());
        conStats.setVideoThrottleRate(stats.getVideoThrottleRate());
        conStats.setProtectionLevel(stats.getProtectionLevel());

        conStats.setNetworkAccessPointRowId(stats.getNetworkAccessPointRowId());

        conStats.setActiveNetwork(stats.getActiveNetwork());

        conStats.setDoubletapWinners(stats.getDoubletapWinners());
        conStats.setLastPostDoubletapWinners(0);
        conStats.setSignalLevel(stats.getSignalLevel());
        conStats.setBondMode(stats.getBondMode());
        conStats.setLbThresholdDiff(stats.getLbThresholdDiff());

        conStats.setConnections(stats.getConnections());
        conStats.setDtSwitches((stats.getDtSwitches()));

        // Without this id, updateMessage, updateLastPostStats and markAttemptPostToMmc would bind
        // the copy's default id to their _id=? filter and could miss the inserted row.
        conStats.setId(insertId);
        conStats.setDnsLookups(stats.getDnsLookups());
        return conStats;
    }

    /**
     * Returns the update_date of the single newest row, ordered by update_date descending with
     * LIMIT 1, or 0 when the table is empty. It does not return a row count.
     */
    @Override
    public long count() throws SQLException {
        List<ConnectionStats> tables = connection
                .queryList("SELECT * FROM domain_statistic ORDER BY update_date DESC LIMIT 1", new String[]{},
                        new ConnectionStatsMapper(), false);
        // An empty result gives 0, the same value a row whose update_date is 0 would give, so
        // callers cannot tell those two cases apart.
        return tables.size() > 0 ? tables.get(0).getUpdateDate() : 0L;
    }

    /**
     * Returns every row whose domain column equals channelId exactly, as ConnectionStats, or an
     * empty list when none match.
     */
    @Override
    public List<ConnectionStats> findByChannel(String channelId) throws SQLException {
        return connection.queryList("SELECT * FROM domain_statistic WHERE domain = ?",
                new String[]{channelId}, new ConnectionStatsMapper(), false);
    }

    /**
     * Writes only attempt_post_to_mmc_date, on the row whose _id is the text form of
     * stats.getId(), and returns the number of affected rows, 0 when no row has that id. Because
     * findRange requires attempt_post_to_mmc_date == 0, any nonzero eventTime keeps the row out of
     * later findRange results until something resets the column.
     */
    public final int markAttemptPostToMmc(ConnectionStats stats, long eventTime) throws SQLException {
        ColumnValues values = new ColumnValues();
        values.putLong("attempt_post_to_mmc_date", eventTime);
        return connection.update("domain_statistic", values, "_id=?",
                new String[]{String.valueOf(stats.getId())});
    }

    /**
     * Copies the current counters into their last_post_ columns and stamps post_to_mmc_date,
     * returning the affected row count. Afterwards each compared pair is equal, so findRange skips
     * the row until a counter changes. For example, bytes_in_total 800 and last_post 300 qualify;
     * after this call both are 800, and the row qualifies again only when a later updateMessage
     * writes, say, 900.
     */
    public final int updateLastPostStats(ConnectionStats stats, long eventTime) throws SQLException {

        ColumnValues values = new ColumnValues();
        values.putLong("last_post_bytes_in_total", stats.getBytesInTotal());
        values.putLong("last_post_bytes_in_cachable", stats.getBytesInCachable());
        values.putLong("last_post_bytes_out_total", stats.getBytesOutTotal());
        values.putLong("last_post_bytes_out_cachable", stats.getBytesOutCachable());
        values.putLong("last_post_bytes_out_from_cache", stats.getBytesOutFromCache());
        values.putLong("last_post_bytes_in_from_cache", stats.getBytesInFromCache());

        values.putLong("last_post_requests_total", stats.getRequestsTotal());
        values.putLong("last_post_requests_blocked", stats.getRequestsBlocked());
        values.putLong("last_post_requests_cachable", stats.getRequestsCachable());
        values.putLong("last_post_responses_chunked_processed", stats.getResponsesChunkedProcessed());
        values.putLong("last_post_bytes_in_from_network_chunked_processed", stats.getBytesInFromNetworkChunkedProcessed());
        // Open connection values are copied from the object passed in, which for an object
        // returned by saveMessage is 0 even when the stored row holds other values.
        values.putLong("last_post_open_connections_count", stats.getOpenConnectionsCount());
        values.putLong("last_post_open_connections_duration", stats.getOpenConnectionsDuration());
        values.putLong("last_post_requests_served_from_cache", stats.getRequestsServedFromCache());

        values.putLong("last_post_duration_millis", stats.getDurationMillis());
        values.putLong("last_post_duration_millis_from_cache", stats.getDurationMillisFromCache());

        values.putLong("last_post_original_content_length_from_network",
                stats.getOriginalContentLengthFromNetwork());
        values.putLong("last_post_compressed_content_length_from_network",
                stats.getCompressedContentLengthFromNetwork());
        values.putLong("last_post_compressed_requests_total", stats.getCompressedRequestsTotal());
        values.putLong("last_post_compressed_requests_larger_than_original",
                stats.getCompressedRequestsLargerThanOriginal());

        values.putLong("last_post_bytes_out_encrypted", stats.getBytesOutEncrypted());
        values.putLong("last_post_bytes_in_encrypted", stats.getBytesInEncrypted());
        values.putLong("last_post_bytes_out_non_encrypted", stats.getBytesOutNonEncrypted());
        values.putLong("last_post_bytes_in_non_encrypted", stats.getBytesInNonEncrypted());

        values.putLong("last_post_doubletapped_connections", stats.getDoubletappedConnections());
        values.putInteger("last_post_doubletap_winners", stats.getDoubletapWinners());

        values.putLong("last_post_lb_threshold_diff", stats.getLbThresholdDiff());

        values.putLong("last_post_connections", stats.getConnections());
        values.putLong("last_post_dt_switches", stats.getDtSwitches());

        // findRange rejects rows whose post_to_mmc_date equals its stamp, so a row stamped with
        // eventTime T is excluded from a findRange call made with stamp T.
        values.putLong("post_to_mmc_date", eventTime);

        return connection.update("domain_statistic", values, "_id=?",
                new String[]{String.valueOf(stats.getId())});
    }

    /**
     * A null where clause with null arguments deletes every row in domain_statistic; the logged
     * count is whatever delete reports.
     */
    @Override
    public void purge() throws SQLException {
        int rowsDeleted = connection.delete("domain_statistic", null, null);
        LOG.info("Deleted " + rowsDeleted + " rows from domain_statistic");
    }

    /**
     * Deletes from daily_domain_statistic, not domain_statistic, removing rows whose domain equals
     * key and logging the number removed.
     */
    @Override
    public void deleteByKey(String key) throws SQLException {
        int rowsDeleted = connection.delete("daily_domain_statistic", "domain = ?",
                new String[]{key});
        LOG.info("Deleted " + rowsDeleted + " rows from daily_domain_statistic");
    }

    /**
     * Runs updateLastPostStats for each stat inside one runInTransaction call and returns the
     * summed affected counts. For example, three stats where one id matches no row return 2. A
     * RuntimeException from any row is rethrown as SQLException, which stops the loop at that row.
     */
    @Override
    public int updateBatch(final List<ConnectionStats> stats, final long eventTime)
            throws SQLException {
        // An empty list returns 0 before any transaction is opened.
        if (stats.size() == 0) {
            return 0;
        }
        // A final holder object is needed because the anonymous Work below cannot assign to a
        // local variable; it can only call add on a captured reference.
        final IntCounter counter = new IntCounter();
        runInTransaction(new Work() {

            @Override
			public void execute() throws SQLException {
                for (ConnectionStats stat : stats) {
                    try {
                        counter.add(updateLastPostOuter(DomainStatisticDao.this, stat, eventTime));
                    } catch (RuntimeException e) {
                        // Wrapping lets an unchecked failure leave execute through its
                        // SQLException-only signature with the original exception kept as the
                        // cause.
                        throw new SQLException(e);
                    }
                }
            }
        });

        // Read after runInTransaction returns, so the total includes every row processed inside
        // the transaction.
        return counter.intValue();
    }

    /**
     * Despite its name, this removes no rows. Each stat has attempt_post_to_mmc_date set to
     * eventTime through markAttemptPostToMmc, inside one transaction, and the summed affected
     * counts are returned; an empty list returns 0 at once.
     */
    @Override
    public int deleteBatch(final List<ConnectionStats> stats, final long eventTime)
            throws SQLException {
        if (stats.size() == 0) {
            return 0;
        }
        final IntCounter counter = new IntCounter();
        runInTransaction(new Work() {

            @Override
			public void execute() throws SQLException {
                for (ConnectionStats stat : stats) {
                    try {
                        // The static helper is passed DomainStatisticDao.this because inside the
                        // anonymous Work, this refers to the Work object.
                        counter.add(markAttemptPostOuter(DomainStatisticDao.this, stat, eventTime));
                    } catch (RuntimeException e) {
                        throw new SQLException(e);
                    }
                }
            }
        });

        return counter.intValue();
    }

    @Override
    public List<ConnectionStats> listAll() throws SQLException {
        // Fails fast when Platform reports packet-tunnel mode, since the whole table is gathered
        // into one in-memory list.
        Asserts.assertWithMessage(!Platform.isPacketTunnel(),
                "Do not call in PT, uses too much memory");
        List<ConnectionStats> list = new LinkedList<ConnectionStats>();
        // The row count is read once and bounds the paging loop below; a count of 0 or less
        // returns the empty list without querying the rows.
        int count = connection
                .queryUnique("select count(*) as cnt from domain_statistic", new IntColumnMapper("cnt"))
                .intValue();
        if (count <= 0) {
            return list;
        }
        // The page size comes from the global configuration and must be positive, or
        // recordPosition never advances and the loop does not end.
        int sqlimit = MoboConfigInstance.get().getGlobal()
                .getSqlimit();
        int recordPosition = 0;

        // Reads pages of sqlimit rows ordered by domain. For example, 250 rows with sqlimit 100
        // run queries at offsets 0, 100 and 200, returning 100, 100 and 50 rows.
        while (recordPosition < count) {
            List<ConnectionStats> innerList = connection.queryList(
                    "SELECT * FROM domain_statistic ORDER BY domain LIMIT ?, ?",
                    new String[]{Integer.toString(recordPosition), Integer.toString(sqlimit)},
                    new ConnectionStatsMapper(), false);
            list.addAll(innerList);
            recordPosition += sqlimit;
        }

        return list;
    }

    /**
     * @return Affected row count
     */
    @Override
    public int updateMessage(ConnectionStats stats) throws SQLException {

        // Writes every listed column of the row whose _id matches stats.getId(), last_post_
        // baselines included, from the object's own getters. Whatever updateLastPostStats stored
        // in those columns is replaced by the object's values, and create_date is not written.
        ColumnValues values = new ColumnValues();
        values.putString("domain", stats.getDomain());
        values.putString("stat_source", stats.getStatSource());
        values.putString("stat_source_name", stats.getStatSourceName());
        values.putLong("connection_type",
                stats.getConnectionType() == null ? null : (long) stats.getConnectionType().ordinal());
        values.putString("connection_sub_type", stats.getConnectionSubType() == null ? "UNKNOWN" : stats
                .getConnectionSubType());
        values.putLong("is_tunnelled", stats.isTunnelled() ? 1L : 0L);
        values.putLong("is_domain_cached", stats.isDomainCached() ? 1L : 0L);
        values.putString("operating_mode", stats.getOperatingMode());
        values.putInteger("optimization_level", stats.getOptimizationLevel());
        values.putString("server_region_host", stats.getServerRegionHost());
        values.putInteger("server_region_port", stats.getServerRegionPort());

        values.putLong("bytes_in_total", stats.getBytesInTotal());
        values.putLong("bytes_in_cachable", stats.getBytesInCachable());
        values.putLong("bytes_out_total", stats.getBytesOutTotal());
        values.putLong("bytes_out_cachable", stats.getBytesOutCachable());
        values.putLong("bytes_out_from_cache", stats.getBytesOutFromCache());
        values.putLong("bytes_in_from_cache", stats.getBytesInFromCache());

        values.putLong("requests_total", stats.getRequestsTotal());
        values.putLong("requests_blocked", stats.getRequestsBlocked());
        values.putLong("requests_cachable", stats.getRequestsCachable());
        values.putLong("doubletapped_connections", stats.getDoubletappedConnections());
        values.putLong("responses_chunked_processed", stats.getResponsesChunkedProcessed());
        values.putLong("bytes_in_from_network_chunked_processed", stats.getBytesInFromNetworkChunkedProcessed());
        values.putLong("open_connections_count", stats.getOpenConnectionsCount());
        values.putLong("open_connections_duration", stats.getOpenConnectionsDuration());

        values.putLong("duration_millis", stats.getDurationMillis());
        values.putLong("duration_millis_from_cache", stats.getDurationMillisFromCache());

        values.putLong("last_post_bytes_in_total", stats.getLastPostBytesInTotal());
        values.putLong("last_post_bytes_in_cachable", stats.getLastPostBytesInCachable());
        values.putLong("last_post_bytes_out_total", stats.getLastPostBytesOutTotal());
        values.putLong("last_post_bytes_out_cachable", stats.getLastPostBytesOutCachable());
        values.putLong("last_post_bytes_out_from_cache", stats.getLastPostBytesOutFromCache());
        values.putLong("last_post_bytes_in_from_cache", stats.getLastPostBytesInFromCache());

        values.putLong("last_post_requests_total", stats.getLastPostRequestsTotal());
        values.putLong("last_post_requests_blocked", stats.getLastPostRequestsBlocked());
        values.putLong("last_post_requests_cachable", stats.getLastPostRequestsCachable());
        values.putLong("last_post_doubletapped_connections", stats.getLastPostDoubletappedConnections());
        values.putLong("last_post_responses_chunked_processed", stats.getLastPostResponsesChunkedProcessed());
        values.putLong("last_post_bytes_in_from_network_chunked_processed", stats.getLastPostBytesInFromNetworkChunkedProcessed());
        values.putLong("last_post_open_connections_count", stats.getLastPostOpenConnectionsCount());
        values.putLong("last_post_open_connections_duration", stats.getLastPostOpenConnectionsDuration());
        values.putLong("last_post_duration_millis", stats.getLastPostDurationMillis());
        values.putLong("last_post_duration_millis_from_cache", stats.getLastPostDurationMillisFromCache());

        // update_date is set from the current clock, not from stats, and findRange needs
        // update_date below its stamp. A row updated at 1000 is skipped by findRange with stamp
        // 900 and can be picked with stamp 1500.
        values.putLong("update_date", (new Date()).getTime());
        values.putLong("post_to_mmc_date", stats.getPostToMmcDate());
        values.putLong("attempt_post_to_mmc_date", stats.getAttemptPostToMmcDate());

        values.putLong("last_post_requests_served_from_cache", stats.getLastPostRequestsServedFromCache());
        values.putLong("requests_served_from_cache", stats.getRequestsServedFromCache());

        values.putLong("original_content_length_from_network", stats.getOriginalContentLengthFromNetwork());
        values.putLong("compressed_content_length_from_network", stats.getCompressedContentLengthFromNetwork());
        values.putLong("compressed_requests_total", stats.getCompressedRequestsTotal());
        values.putLong("compressed_requests_larger_than_original", stats.getCompressedRequestsLargerThanOriginal());

        values.putLong("last_post_original_content_length_from_network",
                stats.getLastPostOriginalContentLengthFromNetwork());
        values.putLong("last_post_compressed_content_length_from_network",
                stats.getLastPostCompressedContentLengthFromNetwork());
        values.putLong("last_post_compressed_requests_total", stats.getLastPostCompressedRequestsTotal());
        values.putLong("last_post_compressed_requests_larger_than_original",
                stats.getLastPostCompressedRequestsLargerThanOriginal());

        values.putInteger("requests_throttled", stats.getRequestsThrottled());
        values.putLong("video_savings", stats.getVideoSavings());
        values.putInteger("video_throttle_rate", stats.getVideoThrottleRate());

        values.putInteger("last_post_requests_throttled", stats.getLastPostRequestsThrottled());
        values.putLong("last_post_video_savings", stats.getLastPostVideoSavings());

        values.putInteger("protection_level", stats.getProtectionLevel());

        values.putLong("bytes_out_encrypted", stats.getBytesOutEncrypted());
        values.putLong("bytes_in_encrypted", stats.getBytesInEncrypted());
        values.putLong("bytes_out_non_encrypted", stats.getBytesOutNonEncrypted());
        values.putLong("bytes_in_non_encrypted", stats.getBytesInNonEncrypted());

        values.putLong("last_post_bytes_out_encrypted", stats.getLastPostBytesOutEncrypted());
        values.putLong("last_post_bytes_in_encrypted", stats.getLastPostBytesInEncrypted());
        values.putLong("last_post_bytes_out_non_encrypted", stats.getLastPostBytesOutNonEncrypted());
        values.putLong("last_post_bytes_in_non_encrypted", stats.getLastPostBytesInNonEncrypted());

        values.putLong("forwarded_requests_total", stats.getForwardedRequestsTotal());
        values.putLong("last_post_forwarded_requests_total", stats.getLastPostForwardedRequestsTotal());

        values.putLong("network_access_point_id" , stats.getNetworkAccessPointRowId());
        // Uses the same ordinal-or-null encoding as saveMessage, so both writers store the network
        // enum the same way.
        values.putLong("active_network" ,
                stats.getActiveNetwork() == null ? null : (long) stats.getActiveNetwork().ordinal());

        values.putInteger("doubletap_winners", stats.getDoubletapWinners());
        values.putInteger("last_post_doubletap_winners", stats.getLastPostDoubletapWinners());

        values.putInteger("signal_level", stats.getSignalLevel());
        values.putInteger("bond_mode", stats.getBondMode());

        values.putLong("lb_threshold_diff", stats.getLbThresholdDiff());
        values.putLong("last_post_lb_threshold_diff", stats.getLastPostLbThresholdDiff());
        values.putLong("connections", stats.getConnections());
        values.putLong("last_post_connections", stats.getLastPostConnections());
        values.putLong("dt_switches", stats.getDtSwitches());
        values.putLong("last_post_dt_switches", stats.getLastPostDtSwitches());
        values.putLong("dns_lookups", stats.getDnsLookups());

        return connection.update("domain_statistic", values, "_id=?",
                new String[]{String.valueOf(stats.getId())});
    }

    /**
     * Selects rows with attempt_post_to_mmc_date 0, post_to_mmc_date not equal to stamp,
     * update_date 0 or below stamp, and at least one compared counter unequal to its last_post_
     * copy, ordered by oldest update_date and capped by limit. The stamp is bound twice, once for
     * each test, and the limit string is bound as given.
     */
    @Override
    public List<ConnectionStats> findRange(long fromId, long stamp, String limit) throws
            SQLException {
        return connection.queryList("SELECT * FROM domain_statistic WHERE attempt_post_to_mmc_date == 0 AND post_to_mmc_date != ? AND ((update_date = 0 OR update_date < ?) AND (bytes_in_total != last_post_bytes_in_total OR bytes_in_cachable != last_post_bytes_in_cachable OR bytes_out_total != last_post_bytes_out_total OR bytes_out_cachable != last_post_bytes_out_cachable OR bytes_out_from_cache != last_post_bytes_out_from_cache OR bytes_in_from_cache != last_post_bytes_in_from_cache OR requests_total != last_post_requests_total OR requests_blocked != last_post_requests_blocked OR requests_cachable != last_post_requests_cachable OR responses_chunked_processed != last_post_responses_chunked_processed OR bytes_in_from_network_chunked_processed != last_post_bytes_in_from_network_chunked_processed OR open_connections_count != last_post_open_connections_count OR open_connections_duration != last_post_open_connections_duration OR duration_millis != last_post_duration_millis OR duration_millis_from_cache != last_post_duration_millis_from_cache OR bytes_out_encrypted != last_post_bytes_out_encrypted OR bytes_in_encrypted != last_post_bytes_in_encrypted OR bytes_out_non_encrypted != last_post_bytes_out_non_encrypted OR bytes_in_non_encrypted != last_post_bytes_in_non_encrypted OR connections != last_post_connections OR doubletap_winners != last_post_doubletap_winners OR lb_threshold_diff != last_post_lb_threshold_diff OR dt_switches != last_post_dt_switches)) ORDER BY update_date LIMIT ?",
                new String[]{String.valueOf(stamp), String.valueOf(stamp), limit},
                new ConnectionStatsMapper(), false);
    }

    /**
     * The limit is bound as a string argument to DomainStatisticTable.TOP_DOMAINS_QUERY, and rows are
     * mapped with SummaryRowMapper.
     */
    @Override
    public List<CacheItem> findTopDomains(int limit) throws SQLException {
        // The integer limit is converted to text because the query takes only string bind
        // arguments.
        String[] args = {String.valueOf(limit)};
        return connection.queryList(DomainStatisticTable.TOP_DOMAINS_QUERY, args, new
                SummaryRowMapper(), false);
    }

    /**
     * Returns rows whose create_date lies within startTime to endTime, both ends inclusive,
     * reading in pages of sqlimit.
     */
    @Override
    public List<ConnectionStats> findSince(long startTime, long endTime) throws SQLException {
        List<ConnectionStats> list = new LinkedList<ConnectionStats>();
        // The count covers the whole table, not only rows in the window, so it sets the number of
        // page queries. For example, 250 rows in total with 40 in range and sqlimit 100 run
        // queries at offsets 0, 100 and 200, and only the first returns rows.
        int count = connection
                .queryUnique("select count(*) as cnt from domain_statistic", new IntColumnMapper("cnt"))
                .intValue();
        if (count <= 0) {
            return list;
        }

        // columnNames come from DomainStatisticTable.columns(), fixed once in the constructor.
        String query = SqlUtils.buildSelectQuery("domain_statistic", columnNames,
                "create_date >=? AND create_date <=? LIMIT ?, ?", null, null, null, QueryClauses.LIMIT);

        // The page size must be positive for recordPosition to advance; it is read again on each
        // call, so a configuration change affects the next call.
        int sqlimit = MoboConfigInstance.get().getGlobal()
                .getSqlimit();
        int recordPosition = 0;
        // Offset and page size are the last two bind arguments, after the two create_date bounds,
        // matching the order of the placeholders in the where text.
        while (recordPosition < count) {
            List<ConnectionStats> innerList = connection
                    .queryList(query, new String[]{String.valueOf(startTime),
                                    String.valueOf(endTime), Integer.toString(recordPosition), Integer.toString
                            (sqlimit)},
                            new ConnectionStatsMapper(), false);
            list.addAll(innerList);
            recordPosition += sqlimit;
        }
        return list;
    }

    /**
     * Static entry point used by updateBatch's anonymous Work; it calls updateLastPostStats on the
     * dao it is given and returns that row count.
     */
    public static int updateLastPostOuter(DomainStatisticDao dao, ConnectionStats stats,
                                          long eventTime) throws SQLException {
        return dao.updateLastPostStats(stats, eventTime);
    }

    /**
     * Static entry point used by deleteBatch's anonymous Work; it calls markAttemptPostToMmc on
     * the dao it is given and returns that row count.
     */
    public static int markAttemptPostOuter(DomainStatisticDao dao, ConnectionStats stats,
                                           long eventTime) throws SQLException {
        return dao.markAttemptPostToMmc(stats, eventTime);
    }
}
