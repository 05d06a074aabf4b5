/*
 * Stores a domain blacklist grouped by category, keeps the settings that track loading it, and
 * counts how often each domain is seen. Every write and lookup of a domain goes through
 * normalizeDomain, so "Example.COM" and "example.com" share one row. The clause builders put
 * quoted values straight into the SQL and double any single quotes, while the settings and
 * seen-count queries pass their values as "?" arguments. Every method uses the inherited
 * connection, so open() must run before any of them.
 */
package app.cache.store2;

import com.velledex.utilities.logging.MoboLogger;

import app.billing.prefs.SettingsDao;
import app.settings.StringUtils;
import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;
import net.dalvebex.db.SqlUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Set;

import org.slf4j.Logger;

public class BlacklistDao extends BaseDao implements SettingsDao {
	private final static Logger blacklistLog = MoboLogger.INSTANCE.getLogger(BlacklistDao.class.getName());

	public BlacklistDao(DatabaseProvider connectionProvider) {
		super(connectionProvider);
	}

	/**
	 * Shared select for the value column of one named setting. Each settings getter passes the
	 * setting name, such as "installed_version", as the single argument.
	 */
	public static String settingsQuery() {
		return SqlUtils.buildSelectQuery("blacklist_settings", new String[]{"value"}, "name=?",
				QueryClauses.GROUP_BY, QueryClauses.HAVING, QueryClauses.ORDER_BY, QueryClauses.LIMIT);
	}

	/**
	 * Builds "(domain='a' or domain='b' ) and category='c'". The domain tests are grouped, so the
	 * category test applies to every domain. An empty set returns "". Quotes are doubled,
	 * and domains are lowercased to match how addDomains stores them.
	 */
	public static String buildDomainCategoryClause(Set<String> domains, String category) {
		StringBuilder buff = new StringBuilder();

		for (String domain : domains) {
			// Each domain adds a fragment that ends in "' or ". For {"A'b"} this gives
			// "domain='a''b' or ".
			buff.append("domain").append("='").append(normalizeDomain(domain).replace("'", "''")).append("' or ");
		}
		if (domains.size() > 0) {
			// Cutting the last three characters removes "or " but keeps the space before it, which
			// is why the result ends in " )".
			buff.delete(buff.length() - 3, buff.length());
			buff.insert(0, "(").append(")");

			buff.append(" and ").append("category").append("='").append(String.valueOf(category).replace("'", "''")).append("'");
		}

		return buff.toString();
	}

	// builds: domain=? and (category='a' or category='b' ...)
	public static String buildDomainInClause(Set<String> categories) {
		// Only the domain is left as "?" for the caller to bind. Categories go into the SQL text.
		// For {"ads"} the result is "domain=? and (category='ads' )". At least one category is
		// expected, and containsAny returns before this point when the set is empty.
		StringBuilder buff = new StringBuilder();
		buff.append("domain").append("=? and (");
		for (String category : categories) {
			buff.append("category").append("='").append(String.valueOf(category).replace("'", "''")).append("' or ");
		}
		buff.delete(buff.length() - 3, buff.length());

		buff.append(")");

		return buff.toString();
	}

	public static String normalizeDomain(String domain) {
		// Uses the default-locale lowercase. Stored and queried domains match because both go
		// through this method.
		return domain.toLowerCase();
	}

	@Override
	public void removeDomains(Set<String> domains, String category) throws SQLException {
		if (blacklistLog.isDebugEnabled()) {
			blacklistLog.debug("remove: removing " + Arrays.toString(domains.toArray(new String[0])) + " category=" + category);
		}

		// Returns before the clause is built, because the clause would be "" for an empty set.
		if (domains.isEmpty()) {
			blacklistLog.debug("No domains to remove");
			return;
		}

		String table = "blacklist";
		String where = buildDomainCategoryClause(domains, category);
		// No bind arguments are passed, because buildDomainCategoryClause already puts the domain
		// and category values into the clause.
		int rowsDeleted = connection.delete(table, where, null);

		blacklistLog.debug("remove: deleted " + rowsDeleted + " rows");
	}

	/**
	 * Inserts the first sighting with seen_count 1. recordDomainSeen calls this only when
	 * incrementSeenCount found no row for the same domain and flag.
	 */
	private void recordSeen(String domain, boolean isSkipped) throws SQLException {
		ColumnValues values = new ColumnValues();
		values.putString("domain", domain);
		values.putInteger("seen_count", 1);
		values.putInteger("is_blocked", isSkipped ? 1 : 0);
		values.putLong("last_seen", System.currentTimeMillis());

		connection.insertRow("blacklisted_domains_seen", values);
	}

	/**
	 * Rows are keyed by the domain plus the is_blocked flag, so one domain can have a skipped
	 * counter and a non-skipped counter. A row that is found gets count + 1 (for example 3 becomes
	 * 4) and a new last_seen, and the method returns true. False means no row matched and nothing
	 * was written.
	 */
	private boolean incrementSeenCount(String domain, boolean isSkipped) throws SQLException {
		// The same two arguments are used by the select and the update, so both work on the same
		// row.
		String[] selectArgs = {domain, String.valueOf(isSkipped ? 1 : 0)};

		String sql = SqlUtils.buildSelectQuery(
				"blacklisted_domains_seen",
				new String[]{"seen_count"},
				"domain=? and is_blocked=?",
				QueryClauses.GROUP_BY, QueryClauses.HAVING, QueryClauses.ORDER_BY, QueryClauses.LIMIT);
		Long count = connection.queryOne(sql, selectArgs, new LongColumnMapper("seen_count"), false);
		if (count != null) {
			ColumnValues values = new ColumnValues();
			values.putLong("seen_count", count + 1);
			values.putLong("last_seen", System.currentTimeMillis());
			connection.update("blacklisted_domains_seen",
					values,
					"domain=? and is_blocked=?",
					selectArgs);
			return true;
		}

		return false;
	}

	@Override
	public long getWorkingFilePosition() throws SQLException {
		blacklistLog.debug("Getting working file position");
		String[] selectionArgs = {"working_file_position"};
		// Selects the working_file_position setting. A non-numeric stored value yields 0. A missing
		// row makes queryOne's result null, and longValue() then throws.
		return connection.queryOne(settingsQuery(), selectionArgs, new RowMapper<Long>() {
			@Override
			public Long map(RowReader row) throws SQLException {
				String value = row.readString("value");
				try {
					return Long.valueOf(value);
				} catch (NumberFormatException ex) {
					blacklistLog.error("Invalid value for working_file_position value=" + value);
					return 0L;
				}
			}
		}, false).longValue();
	}

	@Override
	public String getCategory(String domain) throws SQLException {
		String[] columns = {"category"};
		String query = SqlUtils.buildSelectQuery("blacklist", columns, "domain=?",
				QueryClauses.GROUP_BY, QueryClauses.HAVING, QueryClauses.ORDER_BY, QueryClauses.LIMIT);
		RowMapper<String> mapper = new RowMapper<String>() {
			@Override
			public String map(RowReader row) throws SQLException {
				return row.readString("category");
			}
		};
		// Returns the stored category for the lowercased domain, or null when no row matches.
		return connection.queryOne(query, new String[]{normalizeDomain(domain)}, mapper, false);
	}

	@Override
	public boolean containsAny(String domain, Set<String> categories) throws SQLException {
		blacklistLog.debug("find: domain=" + domain);

		// An empty set returns false before buildDomainInClause, which expects at least one
		// category.
		if (categories.isEmpty()) {
			return false;
		}

		String[] columns = {"domain"};
		String query = SqlUtils.buildSelectQuery("blacklist", columns, buildDomainInClause(categories),
				QueryClauses.GROUP_BY, QueryClauses.HAVING, QueryClauses.ORDER_BY, QueryClauses.LIMIT);
		RowMapper<String> mapper = new RowMapper<String>() {
			@Override
			public String map(RowReader row) throws SQLException {
				return row.readString("domain");
			}
		};
		// The normalized domain fills the one "?" left by buildDomainInClause. Any matching row
		// makes the result non-null, and that gives true.
		String domainFound = connection.queryOne(query, new String[]{normalizeDomain(domain)}, mapper, false);
		blacklistLog.debug("find: result=" + domainFound);

		return (domainFound != null);
	}

	@Override
	public void setWorkingFileName(String filename) throws SQLException {
		blacklistLog.debug("Setting working file to " + filename);
		ColumnValues values = new ColumnValues();
		// A null value is stored as an empty string. This changes nothing if the setting row is
		// absent.
		values.putString("value", StringUtils.nullToEmpty(filename));

		connection.update("blacklist_settings", values, "name= ?", new String[]{"working_file_name"});
	}

	@Override
	public void setInstalledVersion(String version) throws SQLException {
		blacklistLog.debug("Setting installed version to " + version);
		ColumnValues values = new ColumnValues();
		values.putString("value", StringUtils.nullToEmpty(version));

		connection.update("blacklist_settings", values, "name= ?", new String[]{"installed_version"});
	}

	@Override
	public String getInstalledVersion() throws SQLException {
		blacklistLog.debug("Getting installed version");
		String[] selectionArgs = {"installed_version"};
		// Returns the raw stored value. A version that was set to null reads back as "", because
		// setInstalledVersion stores nullToEmpty.
		return connection.queryOne(settingsQuery(), selectionArgs, new RowMapper<String>() {
			@Override
			public String map(RowReader row) throws SQLException {
				return row.readString("value");
			}
		}, false);
	}

	@Override
	public void setWorkingFilePosition(long position) throws SQLException {
		blacklistLog.debug("Setting working file position to " + position);
		ColumnValues values = new ColumnValues();
		// Stored as text, so 1024 becomes "1024", which getWorkingFilePosition parses back with
		// Long.valueOf.
		values.putString("value", String.valueOf(position));

		connection.update("blacklist_settings", values, "name= ?", new String[]{"working_file_position"});
	}

	@Override
	public String getWorkingFileName() throws SQLException {
		blacklistLog.debug("Getting working filename");
		String[] selectionArgs = {"working_file_name"};
		return connection.queryOne(settingsQuery(), selectionArgs, new RowMapper<String>() {
			@Override
			public String map(RowReader row) throws SQLException {
				return row.readString("value");
			}
		}, false);
	}

	@Override
	public void removeBefore(long time) throws SQLException {
		String table = "blocked_items";
		// Deletes only rows whose block_date is strictly less than time. A row stamped exactly at
		// time is kept.
		String where = "block_date<?";
		String[] args = {String.valueOf(time)};
		connection.delete(table, where, args);
	}

	@Override
	public void addDomains(Set<String> domains, String category) throws SQLException {
		if (blacklistLog.isDebugEnabled()) {
			blacklistLog.debug("add: category=" + category + " domains=" + Arrays.toString(domains.toArray(new String[0])));
		}

		// Each domain is inserted on its own. A failure other than a duplicate ends the loop, and
		// the domains inserted before it stay written unless the caller wraps the call in
		// runInTransaction.
		for (String domain : domains) {
			ColumnValues values = new ColumnValues();
			values.putString("domain", normalizeDomain(domain));
			values.putString("category", category);

			try {
				long rowId = connection.insertRow("blacklist", values);

				if (blacklistLog.isTraceEnabled()) {
					// The rowId is used only for this trace message.
					if (rowId == -1) {
						blacklistLog.trace("Didn't insert domain=" + domain);
					} else {
						blacklistLog.trace("Inserted domain=" + domain);
					}
				}
			} catch (SQLException e) {
				// A message containing "unique constraint", matched without regard to case, is
				// treated as "already present", and the loop goes on to the next domain. Any other
				// SQLException is rethrown.
				if (e.getMessage().toLowerCase().contains("unique constraint")) {
					if (blacklistLog.isTraceEnabled()) {
						blacklistLog.trace("add: already exists (domain=" + domain + ")");
					}
				} else {
					throw e;
				}
			}
		}
	}

	@Override
	public void recordDomainSeen(String domain, boolean isSkipped) throws SQLException {
		// Normalizing once here means the lookup and any insert both use the same lowercased key.
		domain = normalizeDomain(domain);

		boolean updated = incrementSeenCount(domain, isSkipped);
		if (!updated) {
			recordSeen(domain, isSkipped);
		}
	}

}
