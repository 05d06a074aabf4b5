/*
 * Keeps the remaining server quota as a single value in server_quota_tracking. setCounter
 * overwrites it and getCounter reads it. Each call opens the connection and closes it afterwards,
 * and the actual database access is serialized on a shared lock.
 */
package app.cache.store2;

import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;
import net.dalvebex.db.SqlUtils;
import app.billing.prefs.CounterStore;

import com.velledex.utilities.logging.MoboLogger;

import java.sql.SQLException;

import org.slf4j.Logger;

/**
 * Class for storing the remaining server quota.
 *
 */
public class ServerQuotaDao extends BaseDao implements CounterStore {

	public final static Logger log = MoboLogger.INSTANCE.getLogger(ServerQuotaDao.class.getSimpleName());
	
	/**
	 * Serializes the quota update and read within this instance.
	 */
	public final Object lock = new Object();

	/**
	 * Constructor
	 *
	 * @param connectionProvider
	 */
	public ServerQuotaDao(DatabaseProvider connectionProvider) {
		super(connectionProvider);
	}

	/**
	 * build a query to fetch the quote remaining
	 *
	 * @return query to fetch data
	 */
	public String buildQuotaQuery() {

		final String[] projection = { "quota_remaining" };
		// The query has no where clause, so it reads from whatever rows the table holds.
		return SqlUtils.buildSelectQuery("server_quota_tracking",
				projection, null, null, null, null, null);
	}

	@Override
	public void setCounter(long quota) throws SQLException {

		// The connection is opened before use and closed afterwards, even when an error occurs.
		open();
		try {
			log.debug("Setting server quota: {}", quota);
			ColumnValues values = new ColumnValues();
			values.putLong("quota_remaining", quota);

			int rows;
			synchronized (lock) {
				// With no where clause, every row is overwritten; a missing row is only logged and
				// no row is inserted.
				rows = connection.update("server_quota_tracking", values,
						null, null);
			}

			if (rows == 0) {
				log.error("Server quota table missing row");
			} else {
				log.debug("Updated server quota: {}", quota);
			}
		}
		finally {
			close();
		}
	}

	@Override
	public long getCounter() throws SQLException {

		open();
		try {

			log.debug("Getting remaining server quota");

			Long quota;
			synchronized (lock) {
				quota = connection.queryOne(buildQuotaQuery(),
						new String[0], new RowMapper<Long>() {

							@Override
							public Long map(RowReader cursor) throws SQLException {
								return cursor.readLong("quota_remaining");
							}
						}, false);
			}

			// An empty table reads as a quota of 0.
			if (quota == null) {
				quota = 0L;
			}
			log.debug("Remaining server quota: {}", quota);

			return quota;
		}
		finally {
			close();
		}
	}
}
