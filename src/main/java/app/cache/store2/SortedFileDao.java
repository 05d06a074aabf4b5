/*
 * Keeps per-account file rows in account_sorted_file_list, each keyed by acct_uid and lookup_key
 * with a size and a timestamp, and named string values in the settings table. Writes to both
 * tables follow update-then-insert: an update that matches zero rows is followed by an insert.
 * saveFile picks between a timestamp-only update and a full size-and-timestamp upsert depending on
 * whether the entry's size is known. Reads return single values through queryOne with a RowMapper,
 * and visitFilesOldestFirst streams one account's rows to a RowVisitor ordered by timestamp.
 * Settings hold the last consistency check time and the account currently being analyzed, both
 * stored as text and parsed back on read.
 */
package app.cache.store2;

import app.billing.prefs.StatsDao;
import app.cache.CacheEntryMapper;
import app.cache.query.FileKey;
import app.cache.query.SqlQueries;

import com.velledex.utilities.logging.MoboLogger;

import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;
import net.dalvebex.db.RowVisitor;
import net.dalvebex.db.SqlUtils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;

public class SortedFileDao extends BaseDao implements StatsDao {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(SortedFileDao.class.getName());

    public SortedFileDao(DatabaseProvider database) {
        super(database);
    }

    public long getLastConsistencyCheckTime() throws SQLException {
        // The settings value is text; Long.valueOf parses it, so a non-numeric value throws
        // NumberFormatException.
        return this.connection.queryOne(SqlQueries.settingValueQuery(), new String[]{"last_consistency_check_time"}, new RowMapper<Long>() {
            @Override
            public Long map(RowReader mapper) throws SQLException {
                return Long.valueOf(mapper.readString("value"));
            }
        }, false).longValue();
    }

    public long sumUsage(int accountId) throws SQLException {
        String sql = SqlQueries.usageSumQuery();
        String[] params = new String[]{String.valueOf(accountId)};
        // The account id is the only bound parameter of the shared usage-sum query.
        Long total = connection.queryOne(sql, params, new RowMapper<Long>() {
            @Override
            public Long map(RowReader mapper) throws SQLException {
                return mapper.readLong(SqlQueries.totalUsageColumnName());
            }
        }, false);
        // A null result from queryOne becomes 0, so an account without usage rows sums to zero.
        return total == null ? 0 : total;
    }

    public int countFiles(int accountId) throws SQLException {
        String[] projection = SqlQueries.rowCountProjection();
        // Builds a row-count select over one account's rows; the grouping, having, order and limit
        // slots come from the QueryClauses constants.
        String sql = SqlUtils.buildSelectQuery("account_sorted_file_list", projection, "acct_uid = ?", QueryClauses.GROUP_BY, QueryClauses.HAVING, QueryClauses.ORDER_BY, QueryClauses.LIMIT);
        String[] params = new String[]{String.valueOf(accountId)};
        Integer count = connection.queryOne(sql, params, new RowMapper<Integer>() {
            @Override
            public Integer map(RowReader mapper) throws SQLException {
                return mapper.readInt(SqlQueries.rowsColumnName());
            }
        }, false);
        return count.intValue();
    }

    public FileKey findFile(int accountId, String recordKey) throws SQLException {
        String where = "acct_uid = ? and lookup_key = ?";
        // Only these three columns are selected, and they are all the CacheEntryMapper has to
        // build the FileKey from.
        String[] columns = new String[]{"lookup_key", "file_size", "file_timestamp"};
        String sql = SqlUtils.buildSelectQuery("account_sorted_file_list", columns, where, QueryClauses.GROUP_BY, QueryClauses.HAVING, QueryClauses.ORDER_BY, QueryClauses.LIMIT);
        String[] params = new String[]{String.valueOf(accountId), recordKey};
        FileKey record = connection.queryOne(sql, params, new RowMapper<FileKey>() {
            @Override
            public FileKey map(RowReader mapper) throws SQLException {
                return new CacheEntryMapper(mapper).toCacheEntry();
            }
        }, false);
        return record;
    }

    public void setCurrentAnalyzedAccount(Integer k) throws SQLException {
        // Null clears the setting entirely; otherwise the id is stored as decimal text, e.g. 42
        // becomes "42", which getCurrentAnalyzedAccount parses back.
        if (k == null) {
            deleteSetting("current_account_analyze");
        } else {
            saveSetting("current_account_analyze", String.valueOf(k));
        }
    }

    public final void deleteSetting(String setting) throws SQLException {
        String where = "setting = ?";
        String[] args = new String[]{setting};
        // Deleting a setting that is absent is not an error; the count is then 0 and is only
        // logged.
        int count = connection.delete("settings", where, args);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Deleted " + count + " rows");
        }

    }

    public final void insertSetting(String key, String value) throws SQLException {
        ColumnValues values = new ColumnValues();
        values.putString("setting", key);
        values.putString("value", value);
        this.connection.insertRow("settings", values);
    }

    public final void saveSetting(String key, String value) throws SQLException {
        // Update first; zero rows updated means no row holds this key yet, so it is inserted, and
        // repeated saves of one key add no further rows.
        int updateCount = this.updateSettingValue(key, value);
        if (updateCount == 0) {
            this.insertSetting(key, value);
        }

    }

    public final void updateFileRecord(int accountId, FileKey entry) throws SQLException {
        int updateCount;
        try {
            ColumnValues values = new ColumnValues();
            // Only the timestamp is written, so a stored size stays as it was.
            values.putLong("file_timestamp", entry.getTimestamp());
            String table = "account_sorted_file_list";
            String where = "acct_uid = ? and lookup_key = ?";
            String[] params = new String[]{String.valueOf(accountId), entry.getName()};
            updateCount = this.connection.update(table, values, where, params);
            if (updateCount == 0) {
                // No row yet: insert one with an unknown (zero) size
                FileKey record = new FileKey(entry.getName(), 0L, entry.getTimestamp());
                this.insertOrUpdateFile(accountId, record);
            }
        } catch (Throwable e) {
            LOG.error("Database error", e);
            throw new SQLException(e);
        }

        // updateCount is still 0 after the fallback insert, so this warning is logged even though
        // a row was just added.
        if (updateCount == 0) {
            LOG.warn("No record exists to update: " + entry);
        } else if (LOG.isDebugEnabled()) {
            LOG.debug("Record updated: " + entry);
        }

    }

    public final void insertOrUpdateFile(int accountId, FileKey entry) throws SQLException {
        int updateCount;
        try {
            ColumnValues values = new ColumnValues();
            // Size and timestamp are both overwritten when the account already has a row for this
            // key.
            values.putLong("file_size", entry.getSize());
            values.putLong("file_timestamp", entry.getTimestamp());
            updateCount = this.connection.update("account_sorted_file_list", values, "acct_uid = ? and lookup_key = ?", new String[]{String.valueOf(accountId), entry.getName()});
        } catch (Throwable e) {
            LOG.error("Database error", e);
            throw new SQLException(e);
        }

        if (updateCount == 0) {
            try {
                ColumnValues values = new ColumnValues();
                values.putInteger("acct_uid", Integer.valueOf(accountId));
                values.putString("lookup_key", entry.getName());
                values.putLong("file_size", entry.getSize());
                values.putLong("file_timestamp", entry.getTimestamp());
                long recordId = this.connection.insertRow("account_sorted_file_list", values);
                // insertRow reports failure with -1, which is turned into an SQLException naming
                // the account and entry.
                if (recordId == -1L) {
                    throw new SQLException("Unable to insert into account_sorted_file_list acctUid=" + accountId + " record=" + entry);
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Inserted: " + entry);
                }
            } catch (Throwable e) {
                LOG.error("Database error", e);
                throw new SQLException(e);
            }
        } else if (LOG.isDebugEnabled()) {
            LOG.debug("Updated: " + entry);
        }

    }

    public final int updateSettingValue(String setting, String value) throws SQLException {
        ColumnValues values = new ColumnValues();
        values.putString("value", value);
        return connection.update("settings", values, "setting = ?", new String[]{setting});
    }

    public void deleteFiles(int accountId, List<String> entries) throws SQLException {
        // The filter built from the keys is bound with the account id as its only parameter.
        String where = SqlQueries.accountFilter(entries);
        int deleteCount = connection.delete("account_sorted_file_list", where, new String[]{String.valueOf(accountId)});
        // A shortfall is logged as a warning, e.g. three keys with only two matching rows;
        // duplicate keys in the list also cause one.
        if (deleteCount == entries.size()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Deleted: " + deleteCount + " rows");
            }
        } else {
            LOG.warn("Deleted: " + deleteCount + " out of " + entries.size() + " " + where + " " + accountId);
        }

    }

    public void deleteAccountFiles(int accountId) throws SQLException {
        String where = "acct_uid=?";
        String[] params = new String[]{String.valueOf(accountId)};
        int deleteCount = connection.delete("account_sorted_file_list", where, params);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Rows deleted: " + deleteCount);
        }
    }

    public void setLastConsistencyCheckTime(long timestamp) throws SQLException {
        ColumnValues values = new ColumnValues();
        values.putString("value", String.valueOf(timestamp));
        // Only updates: when the settings row does not exist, nothing is written and an error is
        // logged.
        int updateCount = connection.update("settings", values, "setting = ?", new String[]{"last_consistency_check_time"});
        if (updateCount == 0) {
            LOG.error("Missing setting last_consistency_check_time");
        } else if (LOG.isDebugEnabled()) {
            LOG.debug("Updated last_consistency_check_time with " + timestamp);
        }
    }

    public Integer getCurrentAnalyzedAccount() throws SQLException {
        return connection.queryOne(SqlQueries.settingValueQuery(), new String[]{"current_account_analyze"}, new RowMapper<Integer>() {
            @Override
            public Integer map(RowReader mapper) throws SQLException {
                // Parsed with Integer.valueOf, so a non-numeric stored value throws
                // NumberFormatException.
                return Integer.valueOf(mapper.readString("value"));
            }
        }, false);
    }

    public void saveFile(int accountUid, FileKey entry) throws SQLException {
        // A null size means only the timestamp is known, so the size already stored is kept; a
        // known size overwrites both fields.
        if (entry.getSize() == null) {
            this.updateFileRecord(accountUid, entry);
        } else {
            this.insertOrUpdateFile(accountUid, entry);
        }

    }

    public void visitFilesOldestFirst(int accountId, RowVisitor visitor, int limit) throws SQLException {
        // Zero means no limit and is passed on as a null limit clause; e.g. 50 becomes "50" and
        // caps the rows visited at fifty, oldest first.
        if (limit < 0) {
            throw new IllegalArgumentException("Invalid limit, must be >0 or 0 (no limit)");
        } else {
            String tableName = "account_sorted_file_list";
            String[] columns = new String[]{"id", "acct_uid", "lookup_key", "file_size", "file_timestamp"};
            String where = "acct_uid = ?";
            String[] params = new String[]{String.valueOf(accountId)};
            String orderBy = "file_timestamp asc";
            String limitClause = limit == 0 ? null : Integer.toString(limit);
            this.connection.selectEach(tableName, columns, where, params, (String) null, (String) null, orderBy, limitClause, visitor, false);
        }
    }
}
