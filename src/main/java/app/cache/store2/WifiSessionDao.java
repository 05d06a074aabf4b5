/*
 * Keeps one wifi_session_count row of session counters per ssid and date, and tracks each row's
 * posting state in posted_to_mmc and attempt_post_to_mmc_date. New rows start with both columns at
 * 0. listPending selects rows that are still 0 in both and dated on or before a cutoff, and the
 * batch methods then set one of the two columns by row _id inside a single transaction. The SELECT
 * column list is built once from WifiSessionCountTable in the constructor, and every row is read
 * back through WifiSessionRowMapper.
 */
package app.cache.store2;

import com.velledex.utilities.logging.MoboLogger;

import agent.console.WifiSessionSummarizer;
import app.billing.prefs.KeyLookup;
import app.billing.prefs.QueueDao;
import app.billing.prefs.Work;
import app.cache.ConnectionCounters;
import app.core.data.local.db.ColumnDefinition;
import app.db.usage.WifiSessionCountTable;
import app.settings.DateUtils;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Row DAO for wifi_session_count. Counter rows are keyed by ssid plus the "date" column, and the
 * row _id travels in ConnectionCounters as rowId.
 */
public class WifiSessionDao extends BaseDao implements QueueDao, KeyLookup {

    private final static Logger wifiSessionLog = MoboLogger.INSTANCE.getLogger(WifiSessionDao.class.getName());
    /**
     * Read only by listPending, to choose the cutoff offset for developer mode.
     */
    private final SettingsStore2 config;
    private final String[] columns;

    public WifiSessionDao(DatabaseProvider connectionProvider, SettingsStore2 config) {
        super(connectionProvider);
        this.config = config;

        List<String> cols = new LinkedList<String>();
        for (ColumnDefinition columnDefinition : WifiSessionCountTable.buildColumns()) {
            cols.add(columnDefinition.name());
        }
        // Column names in table-definition order. Each SELECT joins them with ", ", so every query
        // returns the table's declared columns.
        this.columns = cols.toArray(new String[0]);
    }

    @Override
    public String keyFor(long id) {
        String stringId = String.valueOf(id);

        // keyFor(7) gives "delete from wifi_session_count where _id=7". ensureKey executes a
        // statement like that.
        return "delete from wifi_session_count where _id=" + stringId;
    }

    @Override
    public int updateEntry(String ssid, int securedCount, int unsecuredCount, int protectedBoostedCount, int unprotectedBoostedCount, int protectedDeadzoneCount, int unprotectedDeadzoneCount,
                           int protectedDeadzoneAcceleratedCount, int unprotectedDeadzoneAcceleratedCount, long date, long postedToMmc) throws SQLException {
        // Returns the number of rows changed, where 0 means no row has this ssid and date. ssid
        // and date are used only to find the row and are not rewritten.
        ColumnValues values = new ColumnValues();
        values.putInteger("secured_count", securedCount);
        values.putInteger("unsecured_count", unsecuredCount);
        values.putInteger("protected_boosted_count", protectedBoostedCount);
        values.putInteger("unprotected_boosted_count", unprotectedBoostedCount);
        // postedToMmc is written into posted_to_mmc here, which is the same column markPostedToMmc
        // sets.
        values.putLong("posted_to_mmc", postedToMmc);
        // Every update resets boosted_session_state to 0, the same value insertEntry inserts.
        values.putInteger("boosted_session_state", 0);
        values.putInteger("protected_deadzone_count", protectedDeadzoneCount);
        values.putInteger("unprotected_deadzone_count", unprotectedDeadzoneCount);
        values.putInteger("protected_deadzone_accelerated_count", protectedDeadzoneAcceleratedCount);
        values.putInteger("unprotected_deadzone_accelerated_count", unprotectedDeadzoneAcceleratedCount);

        String table = "wifi_session_count";
        String where = "ssid=? AND date=?";
        // date is matched against the "date" column as a string, so it must be the exact value
        // that insertEntry stored.
        String[] whereArgs = {ssid, String.valueOf(date)};
        return connection.update(table, values, where, whereArgs);
    }

    @Override
    public void insertEntry(String ssid, int securedCount, int unsecuredCount, int protectedBoostedCount, int unprotectedBoostedCount, int protectedDeadzoneCount, int unprotectedDeadzoneCount,
                            int protectedDeadzoneAcceleratedCount, int unprotectedDeadzoneAcceleratedCount, long date) throws SQLException {
        ColumnValues values = new ColumnValues();
        values.putString("ssid", ssid);
        values.putInteger("secured_count", securedCount);
        values.putInteger("unsecured_count", unsecuredCount);
        values.putInteger("protected_boosted_count", protectedBoostedCount);
        values.putInteger("unprotected_boosted_count", unprotectedBoostedCount);
        values.putLong("date", date);
        // Both posting columns start at 0, which makes the row visible to listPending once its
        // date reaches the cutoff.
        values.putInteger("posted_to_mmc", 0);
        values.putInteger("attempt_post_to_mmc_date", 0);
        values.putInteger("boosted_session_state", 0);
        values.putInteger("protected_deadzone_count", protectedDeadzoneCount);
        values.putInteger("unprotected_deadzone_count", unprotectedDeadzoneCount);
        values.putInteger("protected_deadzone_accelerated_count", protectedDeadzoneAcceleratedCount);
        values.putInteger("unprotected_deadzone_accelerated_count", unprotectedDeadzoneAcceleratedCount);

        connection.insertRow("wifi_session_count", values);
    }

    /**
     * Finds all WIFI sessions for this network within the date range
     *
     * @param start the start date of the date range, inclusive
     * @param end   the end date of the date range, inclusive
     */
    @Override
    public List<ConnectionCounters> findBySsidInDateRange(String ssid, long start, long end) throws SQLException {
        // Both bounds are inclusive, so a row dated exactly end is returned.
        String sql =
                "SELECT " + StringUtils.join(columns, ", ") + " FROM wifi_session_count" +
                        " WHERE ssid=? AND date>=? AND date<=?";
        String[] pars = {ssid, String.valueOf(start), String.valueOf(end)};

        return connection.queryList(sql, pars, new WifiSessionRowMapper(), false);
    }

    /**
     * Stamps attempt_post_to_mmc_date on the row whose _id is carried in getRowId(). A
     * non-zero value keeps the row out of listPending.
     */
    private int markAttemptPostDate(ConnectionCounters connectionCounter, long attemptPostDateToMmc) throws SQLException {
        ColumnValues values = new ColumnValues();
        values.putLong("attempt_post_to_mmc_date", attemptPostDateToMmc);
        String table = "wifi_session_count";
        String where = "_id=?";
        // The row is matched by _id only, so getRowId() must hold the id of an existing row, or 0
        // rows are updated.
        String[] whereArgs = {String.valueOf(connectionCounter.getRowId())};

        return connection.update(table, values, where, whereArgs);
    }

    /**
     * Marks as posted a single row of WiFi Session count data
     *
     * @param connectionCounter the WiFi session
     * @param sessionEnd        the value stored in posted_to_mmc
     * @return the number of rows that were updated
     */
    private int markPostedToMmc(ConnectionCounters connectionCounter, long sessionEnd) throws SQLException {
        ColumnValues values = new ColumnValues();
        // sessionEnd becomes the posted_to_mmc value. Any non-zero value removes the row from
        // listPending.
        values.putLong("posted_to_mmc", sessionEnd);
        String table = "wifi_session_count";
        String where = "_id=?";
        String[] whereArgs = {String.valueOf(connectionCounter.getRowId())};

        return connection.update(table, values, where, whereArgs);
    }

    @Override
    public int updateBatch(final List<ConnectionCounters> connectionCounters, final long sessionEnd) throws SQLException {
        // An empty list returns 0 without starting a transaction.
        if (connectionCounters.size() == 0) {
            return 0;
        }
        // A final holder object is needed because the anonymous Work can only capture effectively
        // final locals, yet it must add up rows across the loop.
        final IntCounter counter = new IntCounter();

        runInTransaction(new Work() {
            @Override
            public void execute() throws SQLException {
                for (ConnectionCounters connectionCounter : connectionCounters) {
                    try {
                        int rowsModified = markPostedToMmc(connectionCounter, sessionEnd);
                        counter.add(rowsModified);
                    } catch (RuntimeException e) {
                        // Wrapping lets a RuntimeException leave execute(), which declares only
                        // SQLException, so it reaches the caller of runInTransaction as a checked
                        // error.
                        throw new SQLException(e);
                    }
                }
            }
        });

        // The total can be lower than the list size when some ids match no row.
        return counter.intValue();
    }

    @Override
    public void ensureKey(String deleteStatement) throws SQLException {
        connection.executeStatement(deleteStatement);
    }

    @Override
    public int deleteBatch(final List<ConnectionCounters> connectionCounters, final long sessionEnd) throws SQLException {
        if (connectionCounters.size() == 0) {
            return 0;
        }
        final IntCounter counter = new IntCounter();

        runInTransaction(new Work() {
            @Override
            public void execute() throws SQLException {
                for (ConnectionCounters connectionCounter : connectionCounters) {
                    try {
                        // No row is removed here. Each row gets attempt_post_to_mmc_date set to
                        // sessionEnd, and a non-zero value keeps it out of listPending.
                        int rowsModified = markAttemptPostDate(connectionCounter, sessionEnd);
                        counter.add(rowsModified);
                    } catch (RuntimeException e) {
                        throw new SQLException(e);
                    }
                }
            }
        });

        return counter.intValue();
    }

    @Override
    public List<ConnectionCounters> listQueued() throws SQLException {
        String sql = "SELECT " + StringUtils.join(columns, ", ") + " FROM wifi_session_count";

        // Returns every row whatever its posting state. The arguments are null because the query
        // has no placeholders.
        return connection.queryList(sql, null, new WifiSessionRowMapper(), false);
    }

    @Override
    public List<ConnectionCounters> listPending() throws SQLException {
        // This offset is passed to WifiSessionSummarizer.endOfPeriod: -1 normally, 0 when
        // developer mode is unlocked.
        int numDaysAgo = -1;
        if (config.isDeveloperModeUnlocked()) {
            numDaysAgo = 0;
        }

        long end = System.currentTimeMillis();
        long endOfPeriod = WifiSessionSummarizer.endOfPeriod(end, numDaysAgo);
        // The cutoff is the start of the day that contains endOfPeriod. Rows dated up to and
        // including it qualify.
        long attemptDate = DateUtils.startOfDayMillis(endOfPeriod);

        //find all sessions that were not attempted
        String sql = "SELECT " + StringUtils.join(columns, ", ") + " FROM wifi_session_count" +
                " WHERE posted_to_mmc=0 " +
                " AND attempt_post_to_mmc_date=0" +
                " AND date<= ?";

        wifiSessionLog.debug("selectAllToPostToMmc: sql='" + sql + "', date=" + attemptDate);
        return connection.queryList(sql, new String[]{String.valueOf(attemptDate)}, new WifiSessionRowMapper(), false);
    }

    /**
     * Finds all WIFI sessions within the date range
     *
     * @param start the start date of the date range, inclusive
     * @param end   the end date of the date range, inclusive
     */
    @Override
    public List<ConnectionCounters> findRange(long start, long end) throws SQLException {
        String sql =
                "SELECT " + StringUtils.join(columns, ", ") + " FROM wifi_session_count" +
                        " WHERE date>=? " +
                        " AND date<=?";
        // Both bounds are inclusive, as in findBySsidInDateRange, but the query covers every ssid.
        String[] pars = {String.valueOf(start), String.valueOf(end)};

        return connection.queryList(sql, pars, new WifiSessionRowMapper(), false);
    }

    /**
     * Only columns present in the row are copied, so partial selects leave the other fields at
     * their defaults. _id goes into rowId, posted_to_mmc goes through onPostedToMmcRead,
     * and attempt_post_to_mmc_date goes through onAttemptPostToMmcDateRead.
     */
    public static class WifiSessionRowMapper implements RowMapper<ConnectionCounters> {

        @Override
        public ConnectionCounters map(RowReader row) throws SQLException {
            ConnectionCounters connectionCounters = new ConnectionCounters();
            // _id has to be selected for markPostedToMmc and markAttemptPostDate to find this row
            // again later.
            if (row.hasColumn("_id")) {
                connectionCounters.setRowId(row.readLong("_id")); //rowId
            }
            if (row.hasColumn("ssid")) {
                connectionCounters.setSsid(row.readString("ssid")); //ssid
            }
            if (row.hasColumn("secured_count")) {
                connectionCounters.setSecuredCount(row.readInt("secured_count"));
            }
            if (row.hasColumn("unsecured_count")) {
                connectionCounters.setUnsecuredCount(row.readInt("unsecured_count"));
            }
            if (row.hasColumn("date")) {
                connectionCounters.setDate(row.readLong("date"));
            }
            if (row.hasColumn("posted_to_mmc")) {
                connectionCounters.onPostedToMmcRead(row.readLong("posted_to_mmc"));
            }
            if (row.hasColumn("attempt_post_to_mmc_date")) {
                connectionCounters.onAttemptPostToMmcDateRead(row.readLong("attempt_post_to_mmc_date"));
            }
            if (row.hasColumn("protected_boosted_count")) {
                connectionCounters.setProtectedBoostedCount(row.readInt("protected_boosted_count"));
            }
            if (row.hasColumn("unprotected_boosted_count")) {
                connectionCounters.setUnprotectedBoostedCount(row.readInt("unprotected_boosted_count"));
            }
            // boosted_session_state goes through onBoostedSessionStateRead instead of a plain
            // setter, as the two posting columns do.
            if (row.hasColumn("boosted_session_state")) {
                connectionCounters.onBoostedSessionStateRead(row.readInt("boosted_session_state"));
            }
            if (row.hasColumn("protected_deadzone_count")) {
                connectionCounters.setProtectedDeadzoneCount(row.readInt("protected_deadzone_count"));
            }
            if (row.hasColumn("unprotected_deadzone_count")) {
                connectionCounters.setUnprotectedDeadzoneCount(row.readInt("unprotected_deadzone_count"));
            }
            if (row.hasColumn("protected_deadzone_accelerated_count")) {
                connectionCounters.setProtectedDeadzoneAcceleratedCount(row.readInt("protected_deadzone_accelerated_count"));
            }
            if (row.hasColumn("unprotected_deadzone_accelerated_count")) {
                connectionCounters.setUnprotectedDeadzoneAcceleratedCount(row.readInt("unprotected_deadzone_accelerated_count"));
            }
            return connectionCounters;
        }
    }
}
