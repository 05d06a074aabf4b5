/*
 * Records response hashes for each account and the requests that produced them, so that repeated
 * responses can be counted. insertAccount first finds or inserts a response_hash row for the
 * account, hash and size, then links the normalized URL and headers to that hash id in
 * response_hash_request. These are two separate transactions. getAccount joins the two tables to
 * total the repeated requests and bytes for one account.
 */
package app.cache.store2;

import java.util.concurrent.atomic.AtomicReference;
import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;
import net.dalvebex.db.SqlUtils;
import app.cache.RepeatResponseCounts;
import app.billing.prefs.AccountStore;
import app.billing.prefs.Work;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import java.sql.SQLException;
import java.util.Locale;

import org.slf4j.Logger;

/**
 * Dao for managing response hashes. The hashes are used to detect duplicate
 * responses by a client account.
 *
 */
public class ResponseHashDao extends BaseDao implements AccountStore {

	public final static Logger log = MoboLogger.INSTANCE.getLogger(ResponseHashDao.class.getName());
	public static Logger getLogger() {
		return log;
	}


	public ResponseHashDao(DatabaseProvider connectionProvider) {
		super(connectionProvider);
	}

	@Override
	public void insertAccount(int acctUid, String url, String headers,
			final String responseHash, final long responseSize) throws SQLException {
		// The hash row is resolved first because its id is the key that the request row stores.
		Long id = this.findOrInsertResponseHash(acctUid, responseHash, responseSize);
		this.storeRequestHash(url, headers, id);
	}

	public final void storeRequestHash(final String url, final String headers,
			final Long hashId) throws SQLException {

		runInTransaction(new Work() {

			@Override
			public void execute() throws SQLException {

				String sql = SqlUtils.buildSelectQuery("response_hash_request",
						new String[] { "_id" }, "request_url=? AND request_headers=? AND hash_id=?",
						QueryClauses.GROUP_BY, QueryClauses.HAVING, QueryClauses.ORDER_BY, QueryClauses.LIMIT);
				// URL, headers and hash id are matched only after normalizing, so an identical
				// request for the same hash is stored once.
				Long rowId = connection.queryOne(sql, new String[] {
						normalize(url), normalize(headers),
						Long.toString(hashId) }, new LongIdRowMapper(), false);

				if (rowId == null) {
					ColumnValues values = new ColumnValues();
					values.putString("request_url", normalize(url));
					values.putString("request_headers", normalize(headers));
					values.putLong("hash_id", hashId);
					connection.insertRow("response_hash_request", values);
				}
			}
		});
	}

	public final Long findOrInsertResponseHash(final int acctUid,
			final String responseHash, final long responseSize) throws SQLException {

		// The anonymous Work cannot assign a local variable, so the found or inserted id is handed
		// out through this holder.
		final AtomicReference<Long> holder = new AtomicReference<Long>();

		runInTransaction(new Work() {
			@Override
			public void execute() throws SQLException {

				String sql = SqlUtils.buildSelectQuery("response_hash",
						new String[] { "_id" }, "account_uid=? AND response_hash=? AND response_size=?",
						QueryClauses.GROUP_BY, QueryClauses.HAVING, QueryClauses.ORDER_BY, QueryClauses.LIMIT);

				holder.set(connection.queryOne(sql, new String[] {
						Integer.toString(acctUid),
						normalize(responseHash),
						Long.toString(responseSize) }, new LongIdRowMapper(), false));

				if (holder.get() == null) {

					ColumnValues values = new ColumnValues();
					values.putInteger("account_uid", acctUid);
					values.putString("response_hash", normalize(responseHash));
					values.putLong("response_size", responseSize);

					long id = connection.insertRow("response_hash", values);
					// The new row id becomes the result, so the method returns an id whether the
					// hash was found or inserted.
					holder.set(id);
				}
			}
		});

		return holder.get();
	}

	public final String normalize(String string) {
		return string.trim().toLowerCase(Locale.US);
	}

	@Override
	public void clear() throws SQLException {

		runInTransaction(new Work() {

			@Override
			public void execute() throws SQLException {

				// Request rows hold hash ids, so they are deleted before the hash rows, both
				// within one transaction.
				int rows = connection.delete("response_hash_request", null, null);
				getLogger().info("Deleted " + rows + " rows from response_hash_request");

				rows = connection.delete("response_hash", null, null);
				getLogger().info("Deleted " + rows + " rows from response_hash");
			}
		});

	}

	/**
	 * Delete the request hashes of a domain.
	 *
	 * @param domain
	 */
	@Override
	public void deleteByKey(String domain) throws SQLException {

		// Runs as a single delete with no transaction, on rows whose domain column equals the
		// argument.
		int rows = connection.delete("response_hash_request", "domain = ?",
				new String[] { domain });
		log.info("Deleted " + rows + " rows from response_hash_request");

	}

	/**
	 * Get a breakdown of the number of duplicate responses and
	 * total duplicate bytes for specified account.
	 *
	 * @see app.billing.prefs.AccountStore#getAccount(int)
	 */
	@Override
	public RepeatResponseCounts getAccount(int acctUid)
			throws SQLException, NotFoundException {

		// The inner query groups one account's requests by hash and keeps hashes seen more than
		// once, multiplying each count by the response size. The outer query sums those results.
		// For example, hash A (size 100) with 3 requests and hash B (size 50) with 1 give
		// total_count 3 and total_bytes 300; B is left out.
		String sql = "select a.account_uid, sum(a.dup_count) as total_count, " +
				"sum(a.response_size_total) as total_bytes from " +
				" (select h.account_uid, h.response_size, r.hash_id, " +
				"count(r.hash_id) as dup_count, count(r.hash_id) * h.response_size as response_size_total " +
				"from response_hash_request r join response_hash h on r.hash_id=h._id " +
				"where h.account_uid=? group by r.hash_id having count(r.hash_id) > 1) " +
				"a group by a.account_uid;";

		RepeatResponseCounts acct = connection.queryOne(sql, new String[] { Integer
				.toString(acctUid) }, new DuplicateSummaryRowMapper(), false);
		// An account with no repeated hash yields no row, which is reported as NotFoundException
		// rather than zero totals.
		if (acct == null) {
			throw new NotFoundException("No data for account");
		}

		return acct;
	}

	public static class LongIdRowMapper implements RowMapper<Long> {

		@Override
		public Long map(RowReader cursor) throws SQLException {
			return cursor.readLong("_id");

		}
	}

	public static class DuplicateSummaryRowMapper implements RowMapper<RepeatResponseCounts> {

		@Override
		public RepeatResponseCounts map(RowReader cursor) throws SQLException {

			RepeatResponseCounts summary = new RepeatResponseCounts();

			summary.setAcctUid(cursor.readInt("account_uid"));
			summary.setRepeatResponseTotalCount(cursor.readLong("total_count"));
			summary.setRepeatResponseTotalBytes(cursor.readLong("total_bytes"));

			return summary;
		}
	}
}
