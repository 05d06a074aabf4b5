/*
 * Stores Wi-Fi dead-zone rows in wifi_dead_zones and tracks whether each one has been posted. New
 * rows start with post_to_mmc_date and attempt_post_to_mmc_date at 0, and listAll returns rows
 * still at 0 in both that are dated no later than a start-of-day cut-off. The batch methods then
 * stamp either the post date or the attempt date on each row by _id inside one transaction and
 * return the total rows changed. Reads use the column list built from WifiDeadZonesTable and map
 * rows to SessionInfo through DeadZoneRowMapper.
 */
package app.cache.store2;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.billing.prefs.KeyLookup;
import app.billing.prefs.PendingDao;
import app.billing.prefs.Work;
import app.cache.SessionInfo;
import app.core.data.local.db.ColumnDefinition;
import app.db.usage.WifiDeadZonesTable;
import app.settings.DateUtils;
import app.settings.StringUtils;

import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

public class WifiDeadZoneDao extends BaseDao implements PendingDao, KeyLookup {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(WifiDeadZoneDao.class.getName());
    public final String[] columns;

    public WifiDeadZoneDao(DatabaseProvider support) {
        super(support);
        // Column names are taken in definition order and reused as the select list for findItem
        // and listAll.
        List<String> columns = new LinkedList<String>();
        for (ColumnDefinition column : WifiDeadZonesTable.buildColumns()) {
            columns.add(column.getName());
        }
        this.columns = columns.toArray(new String[0]);
    }

    @Override
    public int deleteBatch(List<SessionInfo> entries, final long timestamp) throws SQLException {
        // An empty list returns 0 without opening a transaction.
        if (entries.size() == 0) {
            return 0;
        }
        final IntCounter counter = new IntCounter();
        this.runInTransaction(new Work() {
            public void execute() throws SQLException {
                // Although named a delete, this stamps the attempt date on each entry's row and
                // counts the rows changed; nothing is removed.
                for (SessionInfo e : entries) {
                    try {
                        counter.add(updateAttemptPostDate(e, timestamp));
                    } catch (RuntimeException ex) {
                        // Wrapping runtime failures lets them leave execute, whose signature
                        // allows only SQLException, and reach runInTransaction.
                        throw new SQLException(ex);
                    }
                }

            }
        });
        return counter.intValue();
    }

    @Override
    public void insertItem(String ssid, String bssid, String latitude, String longitude, String altitude, int numPrimarySwitchesToCell, long date) throws SQLException {
        ColumnValues values = new ColumnValues();
        values.putString("ssid", ssid);
        values.putString("bssid", bssid);
        values.putLong("date", date);
        values.putString("latitude", latitude);
        values.putString("longitude", longitude);
        values.putString("altitude", altitude);
        values.putInteger("numPrimarySwitchesToCell", numPrimarySwitchesToCell);
        // Both dates at 0 mark the row as neither posted nor attempted, which is what listAll
        // selects.
        values.putInteger("post_to_mmc_date", 0);
        values.putInteger("attempt_post_to_mmc_date", 0);
        connection.insertRow("wifi_dead_zones", values);
    }

    @Override
    public SessionInfo findItem(String ssid, String bssid, String latitude, String longitude, String altitude, long postToMmcDate, long attemptPostToMmcDate) throws SQLException, NotFoundException {
        SessionInfo item;
        String query = "SELECT " + StringUtils.join(this.columns, ", ") + " FROM wifi_dead_zones";
        // Every stored value must match, both dates included, so a row that has been stamped is no
        // longer found with the zero dates it was inserted with.
        query = query + " WHERE ssid=? AND bssid=? AND latitude=? AND longitude=? AND altitude=? AND post_to_mmc_date=? AND attempt_post_to_mmc_date=?";
        String[] args = new String[]{ssid, bssid, latitude, longitude, altitude, String.valueOf(postToMmcDate), String.valueOf(attemptPostToMmcDate)};
        item = connection.queryOne(query, args, new DeadZoneRowMapper(), false);
        // No matching row gives a null from queryOne, which is reported as NotFoundException.
        if (item == null) {
            throw new NotFoundException();
        } else {
            return item;
        }
    }

    public final int updateAttemptPostDate(SessionInfo entry, long attemptedDate) throws SQLException {
        ColumnValues values = new ColumnValues();
        values.putLong("attempt_post_to_mmc_date", attemptedDate);
        String table = "wifi_dead_zones";
        String where = "_id=?";
        // The row is located by the _id that the mapper stored as the session id.
        String[] params = new String[]{String.valueOf(entry.getSessionId())};
        return connection.update(table, values, where, params);
    }

    @Override
    public int updateItem(long id, String ssid, String bssid, String lat, String lng, String alt, int numPrimarySwitchesToCell, long first, long last) throws SQLException {
        ColumnValues values = new ColumnValues();
        values.putInteger("numPrimarySwitchesToCell", numPrimarySwitchesToCell);
        values.putLong("post_to_mmc_date", last);
        values.putLong("date", first);
        String table = "wifi_dead_zones";
        // The row must match the id and every identity column; if any of them differs, nothing
        // changes and 0 is returned.
        String where = "_id=? AND ssid=? AND bssid=? AND latitude=? AND longitude=? AND altitude=?";
        String[] params = new String[]{String.valueOf(id), ssid, bssid, lat, lng, alt};
        return connection.update(table, values, where, params);
    }

    public final int updatePostDate(SessionInfo entry, long postTimestamp) throws SQLException {
        ColumnValues values = new ColumnValues();
        values.putLong("post_to_mmc_date", postTimestamp);
        String table = "wifi_dead_zones";
        String where = "_id=?";
        String[] params = new String[]{String.valueOf(entry.getSessionId())};
        return connection.update(table, values, where, params);
    }

    @Override
    public int updateBatch(List<SessionInfo> entries, final long timestamp) throws SQLException {
        if (entries.size() == 0) {
            return 0;
        }
        final IntCounter counter = new IntCounter();
        this.runInTransaction(new Work() {
            public void execute() throws SQLException {
                for (SessionInfo e : entries) {
                    try {
                        // Sums the rows updated across entries; an entry whose _id no longer
                        // exists adds 0.
                        counter.add(updatePostDate(e, timestamp));
                    } catch (RuntimeException ex) {
                        throw new SQLException(ex);
                    }
                }

            }
        });
        return counter.intValue();
    }

    @Override
    public List<SessionInfo> listAll() throws SQLException {
        // The cut-off comes from DateUtils.startOfDayMillis of the current time; rows dated after
        // it are left for a later call.
        long midnight = DateUtils.startOfDayMillis(System.currentTimeMillis());
        String query = "SELECT " + StringUtils.join(this.columns, ", ") + " FROM wifi_dead_zones";
        query = query + " WHERE post_to_mmc_date=0  AND attempt_post_to_mmc_date=0 AND date<= ?";
        LOG.debug("selectAllToPostToMmc: sql='" + query + "', date=" + midnight);
        String[] args = new String[]{String.valueOf(midnight)};
        return connection.queryList(query, args, new DeadZoneRowMapper(), false);
    }

    @Override
    public String keyFor(long id) {
        // Decimal text of the id, e.g. 17 becomes "17", the form ensureKey binds against _id.
        return String.valueOf(id);
    }

    /** Deletes the row whose _id is the given key (as keyFor gives it). */
    @Override
    public void ensureKey(String id) throws SQLException {
        connection.delete("wifi_dead_zones", "_id=?", new String[]{id});
    }

    /**
     * Sets only the SessionInfo fields whose columns are present in the result, so it also works
     * on partial projections; absent columns leave those fields at their defaults.
     */
    public static class DeadZoneRowMapper implements RowMapper<SessionInfo> {
        public DeadZoneRowMapper() {
        }

        public SessionInfo map(RowReader mapper) throws SQLException {
            SessionInfo item = new SessionInfo();
            if (mapper.hasColumn("_id")) {
                item.setSessionId(mapper.readLong("_id"));
            }

            if (mapper.hasColumn("ssid")) {
                item.setSsid(mapper.readString("ssid"));
            }

            if (mapper.hasColumn("bssid")) {
                item.setBssid(mapper.readString("bssid"));
            }

            if (mapper.hasColumn("date")) {
                item.setSessionDate(mapper.readLong("date"));
            }

            if (mapper.hasColumn("latitude")) {
                // Location values are inserted as strings but read back here as doubles.
                item.setLatitude(mapper.readDouble("latitude"));
            }

            if (mapper.hasColumn("longitude")) {
                item.setLongitude(mapper.readDouble("longitude"));
            }

            if (mapper.hasColumn("altitude")) {
                item.setAltitude(mapper.readDouble("altitude"));
            }

            if (mapper.hasColumn("numPrimarySwitchesToCell")) {
                item.setPrimarySwitchesToCell(mapper.readInt("numPrimarySwitchesToCell"));
            }

            if (mapper.hasColumn("post_to_mmc_date")) {
                item.setPostToMmcDate(mapper.readLong("post_to_mmc_date"));
            }

            if (mapper.hasColumn("attempt_post_to_mmc_date")) {
                // The attempt date is handed to SessionInfo.reset.
                item.reset(mapper.readLong("attempt_post_to_mmc_date"));
            }

            return item;
        }
    }
}
