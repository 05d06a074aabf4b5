/*
 * Builds one ConnectionStats from the current row of a query result, reading each known column
 * only if the result actually contains it. Every column follows the same shape: find its index by
 * name, skip it when the index is -1, otherwise read the value with a typed reader and pass it to
 * the matching setter. A caller can therefore select any subset of the columns, and fields whose
 * columns are absent keep whatever a fresh ConnectionStats holds. Two columns hold ConnectionType
 * ordinals, and a few nullable columns are skipped when NULL instead of being read.
 */
package app.cache.store2;

import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;
import app.cache.ConnectionStats;
import com.velledex.agent.messaging.model.ConnectionType;

import java.sql.SQLException;

/**
 * Holds no fields, so one instance can map any number of rows.
 */
public class ConnectionStatsMapper implements RowMapper<ConnectionStats> {
	@Override
	public ConnectionStats map(RowReader rowReader) throws SQLException {
		// A new object per call, so mapped rows never share state.
		ConnectionStats conn = new ConnectionStats();
		// Scratch index reused by every block: each condition assigns it before testing it, so the
		// starting -1 is never read as a column position.
		int idx = -1;
		// Each block touches only its own setter, so the blocks can run in any order. A new column
		// is added by copying one block and changing its name, reader and setter.
		if ((idx = rowReader.findColumnIndex("_id")) != -1) {
			conn.setId(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("domain")) != -1) {
			conn.setDomain(rowReader.readStringAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("operating_mode")) != -1) {
			conn.setOperatingMode(rowReader.readStringAt(idx));
		}
		// Guarded against NULL as well as absence, so a NULL connection_type leaves the field
		// unset instead of being turned into an index. isNull takes the column name while the read
		// uses idx, so both must name the same column.
		if ((idx = rowReader.findColumnIndex("connection_type")) != -1 && !rowReader.isNull("connection_type")) {
			// The stored number is an ordinal and maps by declaration order: a stored 1 becomes
			// the second constant declared in ConnectionType. Reordering or inserting constants
			// changes the meaning of rows already written. A value that is negative, or not below
			// values().length, throws ArrayIndexOutOfBoundsException. The long is narrowed to int
			// before indexing.
			conn.setConnectionType(ConnectionType.values()[(int) rowReader.readLongAt(idx)]);
		}
		if ((idx = rowReader.findColumnIndex("connection_sub_type")) != -1) {
			conn.setConnectionSubType(rowReader.readStringAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("is_tunnelled")) != -1) {
			// Flags are stored as integers and any nonzero value counts as true, so 1 and 2 both
			// give true and only 0 gives false.
			conn.setTunnelled(rowReader.readLongAt(idx) != 0);
		}
		if ((idx = rowReader.findColumnIndex("duration_millis")) != -1) {
			conn.setDurationMillis(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("duration_millis_from_cache")) != -1) {
			conn.setDurationMillisFromCache(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("is_domain_cached")) != -1) {
			// Same nonzero-is-true rule as is_tunnelled.
			conn.setDomainCached(rowReader.readLongAt(idx) != 0);
		}
		if ((idx = rowReader.findColumnIndex("optimization_level")) != -1) {
			// Read with readIntAt, as are server_region_port, protection_level, signal_level and
			// the other int columns further down. Counters, byte totals and dates are read with
			// readLongAt.
			conn.setOptimizationLevel(rowReader.readIntAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("server_region_host")) != -1) {
			conn.setServerRegionHost(rowReader.readStringAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("server_region_port")) != -1) {
			conn.setServerRegionPort(rowReader.readIntAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_duration_millis")) != -1) {
			// Most metrics come as a plain column plus a last_post_ column. Each one is read
			// independently into its own setter, and nothing here compares or combines the two.
			conn.setLastPostDurationMillis(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_duration_millis_from_cache")) != -1) {
			conn.setLastPostDurationMillisFromCache(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("bytes_in_total")) != -1) {
			conn.setBytesInTotal(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("bytes_in_cachable")) != -1) {
			conn.setBytesInCachable(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("bytes_out_total")) != -1) {
			conn.setBytesOutTotal(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("bytes_out_cachable")) != -1) {
			conn.setBytesOutCachable(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("bytes_out_from_cache")) != -1) {
			conn.setBytesOutFromCache(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("bytes_in_from_cache")) != -1) {
			conn.setBytesInFromCache(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("requests_total")) != -1) {
			conn.setRequestsTotal(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("requests_blocked")) != -1) {
			conn.setRequestsBlocked(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("requests_cachable")) != -1) {
			conn.setRequestsCachable(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("doubletapped_connections")) != -1) {
			conn.setDoubletappedConnections(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("open_connections_count")) != -1) {
			conn.setOpenConnectionsCount(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("open_connections_duration")) != -1) {
			conn.setOpenConnectionsDuration(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_bytes_in_total")) != -1) {
			conn.setLastPostBytesInTotal(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_bytes_in_cachable")) != -1) {
			conn.setLastPostBytesInCachable(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_bytes_out_total")) != -1) {
			conn.setLastPostBytesOutTotal(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_bytes_out_cachable")) != -1) {
			conn.setLastPostBytesOutCachable(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_bytes_out_from_cache")) != -1) {
			conn.setLastPostBytesOutFromCache(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_bytes_in_from_cache")) != -1) {
			conn.setLastPostBytesInFromCache(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_requests_total")) != -1) {
			conn.setLastPostRequestsTotal(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_requests_blocked")) != -1) {
			conn.setLastPostRequestsBlocked(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_requests_cachable")) != -1) {
			conn.setLastPostRequestsCachable(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_doubletapped_connections")) != -1) {
			conn.setLastPostDoubletappedConnections(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_open_connections_count")) != -1) {
			conn.setLastPostOpenConnectionsCount(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_open_connections_duration")) != -1) {
			conn.setLastPostOpenConnectionsDuration(rowReader.readLongAt(idx));
		}

		// This group of six nullable columns skips NULL explicitly: stat_source, stat_source_name
		// and the four chunked counters. A NULL in any of them leaves its field untouched.
		if ((idx = rowReader.findColumnIndex("stat_source")) != -1 && !rowReader.isNull("stat_source")) {
			conn.setStatSource(rowReader.readStringAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("stat_source_name")) != -1 && !rowReader.isNull("stat_source_name")) {
			conn.setStatSourceName(rowReader.readStringAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("responses_chunked_processed")) != -1 && !rowReader.isNull("responses_chunked_processed")) {
			conn.setResponsesChunkedProcessed(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("bytes_in_from_network_chunked_processed")) != -1 && !rowReader.isNull("bytes_in_from_network_chunked_processed")) {
			conn.setBytesInFromNetworkChunkedProcessed(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_responses_chunked_processed")) != -1 && !rowReader.isNull("last_post_responses_chunked_processed")) {
			conn.setLastPostResponsesChunkedProcessed(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_bytes_in_from_network_chunked_processed")) != -1 && !rowReader.isNull("last_post_bytes_in_from_network_chunked_processed")) {
			conn.setLastPostBytesInFromNetworkChunkedProcessed(rowReader.readLongAt(idx));
		}
		// create_date, update_date and post_to_mmc_date are passed on as raw long values. They are
		// not converted to Date, unlike in LicenseDao's row mapper.
		if ((idx = rowReader.findColumnIndex("create_date")) != -1) {
			conn.setCreateDate(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("update_date")) != -1) {
			conn.setUpdateDate(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("post_to_mmc_date")) != -1) {
			conn.setPostToMmcDate(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_requests_served_from_cache")) != -1) {
			conn.setLastPostRequestsServedFromCache(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("requests_served_from_cache")) != -1) {
			conn.setRequestsServedFromCache(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("original_content_length_from_network")) != -1) {
			conn.setOriginalContentLengthFromNetwork(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("compressed_content_length_from_network")) != -1) {
			conn.setCompressedContentLengthFromNetwork(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("compressed_requests_total")) != -1) {
			conn.setCompressedRequestsTotal(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("compressed_requests_larger_than_original")) != -1) {
			conn.setCompressedRequestsLargerThanOriginal(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_original_content_length_from_network")) != -1) {
			conn.setLastPostOriginalContentLengthFromNetwork(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_compressed_content_length_from_network")) != -1) {
			conn.setLastPostCompressedContentLengthFromNetwork(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_compressed_requests_total")) != -1) {
			conn.setLastPostCompressedRequestsTotal(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_compressed_requests_larger_than_original")) != -1) {
			conn.setLastPostCompressedRequestsLargerThanOriginal(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("bytes_out_encrypted")) != -1) {
			conn.setBytesOutEncrypted(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("bytes_in_encrypted")) != -1) {
			conn.setBytesInEncrypted(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("bytes_out_non_encrypted")) != -1) {
			conn.setBytesOutNonEncrypted(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("bytes_in_non_encrypted")) != -1) {
			conn.setBytesInNonEncrypted(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_bytes_out_encrypted")) != -1) {
			conn.setLastPostBytesOutEncrypted(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_bytes_in_encrypted")) != -1) {
			conn.setLastPostBytesInEncrypted(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_bytes_out_non_encrypted")) != -1) {
			conn.setLastPostBytesOutNonEncrypted(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_bytes_in_non_encrypted")) != -1) {
			conn.setLastPostBytesInNonEncrypted(rowReader.readLongAt(idx));
		}

		// Reader choice varies within this group: the throttle counts and the throttle rate are
		// read as int, while the video savings are read as long.
		if ((idx = rowReader.findColumnIndex("requests_throttled")) != -1) {
			conn.setRequestsThrottled(rowReader.readIntAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("video_savings")) != -1) {
			conn.setVideoSavings(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("video_throttle_rate")) != -1) {
			conn.setVideoThrottleRate(rowReader.readIntAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_requests_throttled")) != -1) {
			conn.setLastPostRequestsThrottled(rowReader.readIntAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_video_savings")) != -1) {
			conn.setLastPostVideoSavings(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("protection_level")) != -1) {
			conn.setProtectionLevel(rowReader.readIntAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("attempt_post_to_mmc_date")) != -1) {
			// Read as a long like the other dates, so a millisecond epoch value is kept whole.
			conn.setAttemptPostToMmcDate(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("forwarded_requests_total")) != -1) {
			conn.setForwardedRequestsTotal(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_forwarded_requests_total")) != -1) {
			conn.setLastPostForwardedRequestsTotal(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("network_access_point_id")) != -1) {
			// The column and setter names differ here, so trace this value by the column name
			// network_access_point_id.
			conn.setNetworkAccessPointRowId(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("doubletap_winners")) != -1) {
			conn.setDoubletapWinners(rowReader.readIntAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_doubletap_winners")) != -1) {
			conn.setLastPostDoubletapWinners(rowReader.readIntAt(idx));
		}
		// Also an ordinal of ConnectionType, with the same ordering constraint and NULL skip as
		// connection_type.
		if ((idx = rowReader.findColumnIndex("active_network")) != -1 && !rowReader.isNull("active_network")) {
			conn.setActiveNetwork(ConnectionType.values()[(int) rowReader.readLongAt(idx)]);
		}
		// signal_level and bond_mode are read without a NULL check, unlike active_network just
		// above.
		if ((idx = rowReader.findColumnIndex("signal_level")) != -1) {
			conn.setSignalLevel(rowReader.readIntAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("bond_mode")) != -1) {
			conn.setBondMode(rowReader.readIntAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("lb_threshold_diff")) != -1) {
			conn.setLbThresholdDiff(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_lb_threshold_diff")) != -1) {
			conn.setLastPostLbThresholdDiff(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("connections")) != -1) {
			conn.setConnections(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_connections")) != -1) {
			conn.setLastPostConnections(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("dt_switches")) != -1) {
			conn.setDtSwitches(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("last_post_dt_switches")) != -1) {
			conn.setLastPostDtSwitches(rowReader.readLongAt(idx));
		}
		if ((idx = rowReader.findColumnIndex("dns_lookups")) != -1) {
			// dns_lookups has no last_post_ counterpart read here.
			conn.setDnsLookups(rowReader.readLongAt(idx));
		}
		// Returned even when no known column was present, in which case every field keeps its
		// constructor value. map never returns null.
		return conn;
	}
}
