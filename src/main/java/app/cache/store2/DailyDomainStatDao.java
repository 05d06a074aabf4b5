/*
 * Writes one row per cache usage entry into daily_domain_statistic and reads rows back as
 * CacheUsageRecord or CacheDate objects. insertConnection stores the ConnectionType as its
 * ordinal. The row mappers turn that ordinal back into the enum and fall back to null when they
 * cannot. findRecent adds up bytes per domain and timestamp, and findBetween is the same query
 * without a limit. keyFor and ensureKey work as a pair: keyFor builds a delete statement for a row
 * id, and ensureKey executes whatever statement it is given.
 */
package app.cache.store2;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.prefs.ConnectionDao;
import app.cache.CacheDate;
import app.cache.CacheUsageRecord;
import app.core.data.local.db.ColumnDefinition;
import app.db.usage.DomainStatTable;
import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/**
 * DAO calls to persist and query per-domain cache statistics in daily_domain_statistic.
 */
public class DailyDomainStatDao extends BaseDao implements ConnectionDao {

	private final static Logger domainStatLog = MoboLogger.INSTANCE.getLogger(DailyDomainStatDao.class.getName());

	public DailyDomainStatDao(DatabaseProvider connectionProvider) {
		super(connectionProvider);

		List<String> cols = new LinkedList<String>();
		for (ColumnDefinition columnDefinition : DomainStatTable.buildColumns()) {
			cols.add(columnDefinition.name());
		}
		String[] columns = cols.toArray(new String[0]);
	}

	@Override
	public String keyFor(long id) {
		// For example, keyFor(42) gives "delete from daily_domain_statistic where _id=42", which
		// ensureKey can run.
		return "delete from daily_domain_statistic where _id=" + id;
	}

	/**
	 * Persist CACHE usage
	 *
	 * @param domain         the domain name
	 * @param date           the timestamp of the entry
	 * @param bytesFromCache number of bytes retrieved from CACHE
	 */
	@Override
	public void insertConnection(String domain, long date, long bytesFromCache, ConnectionType type) throws SQLException {
		ColumnValues values = new ColumnValues();
		values.putString("domain", domain);
		values.putLong("timestamp", date);
		values.putLong("bytes_from_cache", bytesFromCache);
		// A null type is stored as SQL NULL. Otherwise the enum ordinal is stored, so the stored
		// values depend on the declaration order of ConnectionType.
		values.putLong("connection_type", (type == null ? null : (long) type.ordinal()));

		connection.insertRow("daily_domain_statistic", values);
	}

	@Override
	public List<CacheUsageRecord> findRecent(long start, long end, int limit) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("select ").append("timestamp");
		sql.append(", ");
		sql.append("domain");
		sql.append(", sum(");
		sql.append("bytes_from_cache").append(") as ");
		sql.append("bytes_from_cache");
		sql.append(" from ");
		sql.append("daily_domain_statistic");
		sql.append(" where ");
		// start is inclusive and end is exclusive here, while findSessions includes end.
		sql.append("timestamp").append(" >= ? and ");
		sql.append("timestamp").append(" < ?");
		// Bytes are summed only across rows that share both the domain and the exact timestamp.
		sql.append(" group by ");
		sql.append("domain");
		sql.append(", ");
		sql.append("timestamp");

		// With a limit of 0 or less there is no ORDER BY and no LIMIT. With a limit of 5 the query
		// ends in " ORDER BY bytes_from_cache DESC  LIMIT 5", so the largest sums come first.
		if (limit > 0) {
			sql.append(" ORDER BY ").append("bytes_from_cache").append(" DESC ");
			sql.append(" LIMIT ").append(limit);
		}

		return connection.queryList(sql.toString(), new String[]{String.valueOf(start), String.valueOf(end)}, new DomainStatDetailRowMapper(), false);
	}

	@Override
	public void purgeAll() throws SQLException {
		// A null where clause and null arguments delete every row. The count is only logged.
		int deletedRows = connection.delete("daily_domain_statistic", null, null);
		domainStatLog.info("Deleted " + deletedRows + " rows from daily_domain_statistic");
	}

	@Override
	public void deleteByName(String domain) throws SQLException {
		int deletedRows = connection.delete("daily_domain_statistic", "domain = ?", new String[]{domain});

		domainStatLog.info("Deleted " + deletedRows + " rows from daily_domain_statistic");
	}

	@Override
	public void ensureKey(String deleteStatement) throws SQLException {
		connection.executeStatement(deleteStatement);
	}

	@Override
	public List<CacheUsageRecord> findBetween(long start, long end) throws SQLException {
		return findRecent(start, end, 0);
	}

	@Override
	public List<CacheUsageRecord> getAll() throws SQLException {
		String sql = "select domain, timestamp, bytes_from_cache, connection_type from daily_domain_statistic order by domain, timestamp";
		// Unlike findRecent, this query selects connection_type, so DomainStatRowMapper can read
		// it without a hasColumn check.
		return connection.queryList(sql, new String[]{}, new DomainStatRowMapper(), false);
	}

	@Override
	public List<CacheDate> findSessions(long start, long end) throws SQLException {
		String sql = "SELECT _id " +
				" FROM daily_domain_statistic" +
				" WHERE timestamp>=? " +
				" AND timestamp<=?";
		String[] pars = {String.valueOf(start), String.valueOf(end)};

		// Only _id is selected, so each CacheDate holds just the row id, which keyFor can turn
		// into a delete statement.
		List<CacheDate> domainIds = connection.queryList(sql, pars, new DomainIdRowMapper(), false);
		return domainIds;
	}

	public static class DomainStatRowMapper implements RowMapper<CacheUsageRecord> {

		@Override
		public CacheUsageRecord map(RowReader row) throws SQLException {
			CacheUsageRecord usageRecord = new CacheUsageRecord();
			usageRecord.setKey(row.readString("domain"));
			usageRecord.setDateMillis(row.readLong("timestamp"));
			usageRecord.setBytesFromCache(row.readLong("bytes_from_cache"));
			try {
				if (!row.isNull("connection_type")) {
					// An ordinal outside ConnectionType.values() throws. The catch leaves
					// connectionType null so that one row does not fail the whole query.
					usageRecord.setConnectionType(ConnectionType.values()[(int) row.readLong("connection_type")]);
				}
			} catch (Throwable tx) {
				usageRecord.setConnectionType(null);
			}
			return usageRecord;
		}
	}

	public static class DomainIdRowMapper implements RowMapper<CacheDate> {

		@Override
		public CacheDate map(RowReader row) throws SQLException {
			CacheDate usageRecord = new CacheDate();
			usageRecord.setId(row.readLong("_id")); //rowId
			return usageRecord;
		}
	}

	public static class DomainStatDetailRowMapper implements RowMapper<CacheUsageRecord> {

		@Override
		public CacheUsageRecord map(RowReader row) throws SQLException {
			CacheUsageRecord usageRecord = new CacheUsageRecord();
			usageRecord.setDateMillis(row.readLong("timestamp"));
			usageRecord.setBytesFromCache(row.readLong("bytes_from_cache"));
			try {
				// findRecent does not select connection_type, so hasColumn guards this read. The
				// same guard protects the domain read below.
				if (row.hasColumn("connection_type") && !row.isNull("connection_type")) {
					usageRecord.setConnectionType(ConnectionType.values()[(int) row.readLong("connection_type")]);
				}
				if (row.hasColumn("domain") && !row.isNull("domain")) {
					usageRecord.setKey(row.readString("domain"));
				}
			} catch (Throwable tx) {
				usageRecord.setConnectionType(null);
			}
			return usageRecord;
		}
	}
}
