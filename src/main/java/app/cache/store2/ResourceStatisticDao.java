/*
 * Stores per-domain, per-resource request statistics in the resource_statistic table and turns its
 * rows into cache records. Single-row reads and updates are keyed by the domain and resource name
 * pair, inserts write every column except _id, and deletes go by age, by domain or over the whole
 * table. The aggregate queries sum bytes_in per domain. One of them counts only resources
 * requested more than once, in domains that domain_statistic lists with enough cachable requests.
 * The nested mappers turn each query's row shape into CacheEntryRecord or CacheKeyCount objects by
 * reading columns by name.
 */
package app.cache.store2;

import com.velledex.utilities.logging.MoboLogger;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;

import app.billing.prefs.FileStore;
import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;
import net.dalvebex.db.SqlUtils;
import app.cache.CacheEntryRecord;
import app.cache.CacheKeyCount;
import app.db.usage.ResourceStatisticTable;

public class ResourceStatisticDao extends BaseDao implements FileStore {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ResourceStatisticDao.class.getName());

    /**
     * Column list for the single-row select. ResourceStatisticMapper reads each of these names, so
     * dropping one here breaks mapping of getDeadZoneRecord results.
     */
    public static final String[] COLUMN_NAMES = {
            "_id",
            "domain",
            "resource_name",
            "requests",
            "bytes_in",
            "bytes_out",
            "last_request_date"};

    public ResourceStatisticDao(final DatabaseProvider databaseProvider) {
        super(databaseProvider);
    }

    @Override
    public CacheEntryRecord getDeadZoneRecord(final String domainName, final String resourceName) throws SQLException {
        // Domain and resource name are bound to the two placeholders by position, so the argument
        // array below must keep that order.
        String queryString = SqlUtils.buildSelectQuery("resource_statistic", COLUMN_NAMES, "domain=? and resource_name=?",
                QueryClauses.GROUP_BY, QueryClauses.HAVING, QueryClauses.ORDER_BY, QueryClauses.LIMIT);
        return connection.queryOne(queryString, new String[]{domainName, resourceName}, new ResourceStatisticMapper(), false);
    }

    @Override
    public int updateRecord(String domainName, String resourceName, int requests, long bytesIn, long bytesOut, long lastRequestDate) throws SQLException {
        // Only the counters and the date are set. domain and resource_name stay untouched because
        // they pick the row through the where clause, and the returned int is passed straight
        // through from connection.update.
        ColumnValues columnValues = new ColumnValues();
        columnValues.putInteger("requests", requests);
        columnValues.putLong("bytes_in", bytesIn);
        columnValues.putLong("bytes_out", bytesOut);
        columnValues.putLong("last_request_date", lastRequestDate);
        return connection.update("resource_statistic", columnValues, "domain=? and resource_name=?", new String[]{domainName, resourceName});
    }

    // Deletes the rows whose last request date is before the given value
    @Override
    public int deleteById(final long id) throws SQLException {
        // The value is compared against last_request_date, so it must use the same unit as the
        // dates written by insertRecord and updateRecord.
        return connection.delete("resource_statistic", "last_request_date<?", new String[]{String.valueOf(id)});
    }

    public final String buildRepeatBytesQuery(int minRequestsToCache, long minRepeatBytes) {
        // Both thresholds are written into the SQL text with %d instead of being bound, which is
        // why getFilesBefore passes null arguments. The join keeps only domains whose
        // requests_cachable is strictly greater than minRequestsToCache. The where clause drops
        // resources requested once, and the having clause keeps domains whose summed bytes_in is
        // strictly greater than minRepeatBytes. Example: a qualifying domain with rows of 300
        // bytes at 2 requests and 500 bytes at 1 request sums to 300, which passes a threshold of
        // 200 but not one of 300.
        return String.format("select domain, sum(bytes_in) as repeat_bytes " +
                "from (" +
                "     select" +
                "         rs.domain," +
                "         rs.resource_name," +
                "         rs.bytes_in," +
                "         rs.requests" +
                "     from" +
                "         resource_statistic rs join" +
                "         (" +
                "             select distinct domain from domain_statistic where requests_cachable > %d" +
                "         ) d on rs.domain = d.domain" +
                "     where" +
                "         requests > 1 " +
                ") group by domain having sum(bytes_in) > %d;", minRequestsToCache, minRepeatBytes);
    }

    @Override
    public List<CacheKeyCount> getFilesBefore(int minRequestsToCache, long minRepeatBytes) throws SQLException {
        String queryString = buildRepeatBytesQuery(minRequestsToCache, minRepeatBytes);
        // Result rows hold only domain and repeat_bytes, so they go through RepeatBytesMapper
        // rather than ResourceStatisticMapper.
        return connection.queryList(queryString, null, new RepeatBytesMapper(), false);
    }

    @Override
    public void clear() throws SQLException {
        // No where clause and no arguments are passed, so the delete is not limited to any domain
        // or date.
        int count = connection.delete("resource_statistic", null, null);
        LOGGER.info("Deleted " + count + " rows from resource_statistic");
    }

    @Override
    public void deleteByKey(final String metricKey) throws SQLException {
        // metricKey is matched against the domain column, so every resource row for that domain is
        // removed.
        int count = connection.delete("resource_statistic", "domain = ?", new String[]{metricKey});
        LOGGER.info("Deleted " + count + " rows from resource_statistic");
    }

    @Override
    public void insertRecord(String domainName, String resourceName, int requests, long bytesIn, long bytesOut, long lastRequestDate) throws SQLException {
        ColumnValues columnValues = new ColumnValues();
        columnValues.putString("domain", domainName);
        columnValues.putString("resource_name", resourceName);
        columnValues.putInteger("requests", requests);
        columnValues.putLong("bytes_in", bytesIn);
        columnValues.putLong("bytes_out", bytesOut);
        columnValues.putLong("last_request_date", lastRequestDate);
        // Unlike updateRecord, this also writes domain and resource_name, which the lookups and
        // updates keyed by that pair depend on.
        connection.insertRow("resource_statistic", columnValues);
    }

    @Override
    public List<CacheEntryRecord> getAll() throws SQLException {
        String queryString = ResourceStatisticTable.selectQuery;
        return connection.queryList(queryString, QueryClauses.NO_SELECTION_ARGS, new ResourceStatisticMapper(), false);
    }

    @Override
    public List<CacheEntryRecord> getAllPending() throws SQLException {
        // Sums bytes_in over all rows of each domain with no age or request filter. The sum is
        // aliased back to bytes_in so DomainBytesTotalMapper can read it under the column's own
        // name.
        String queryString = "select domain, sum(bytes_in) as bytes_in from resource_statistic group by domain";
        return connection.queryList(queryString, QueryClauses.NO_SELECTION_ARGS, new DomainBytesTotalMapper(), false);
    }

    /**
     * Builds partial records from aggregate rows. Only key and total bytes are set, and every
     * other field keeps its CacheEntryRecord default.
     */
    public static class DomainBytesTotalMapper implements RowMapper<CacheEntryRecord> {
        @Override
        public CacheEntryRecord map(RowReader row) throws SQLException {
            CacheEntryRecord record = new CacheEntryRecord();
            record.setKey(row.readString("domain"));
            record.setTotalBytes(row.readLong("bytes_in"));
            return record;
        }
    }

    public static class RepeatBytesMapper implements RowMapper<CacheKeyCount> {
        @Override
        public CacheKeyCount map(RowReader row) throws SQLException {
            CacheKeyCount countRecord = new CacheKeyCount();
            countRecord.setKey(row.readString("domain"));
            // repeat_bytes is the byte total from buildRepeatBytesQuery, stored in the count
            // field.
            countRecord.setCount(row.readLong("repeat_bytes"));
            return countRecord;
        }
    }

    public static class ResourceStatisticMapper implements RowMapper<CacheEntryRecord> {
        @Override
        public CacheEntryRecord map(RowReader row) throws SQLException {
            CacheEntryRecord record = new CacheEntryRecord();
            record.setId(row.readLong("_id"));
            record.setKey(row.readString("domain"));
            record.setValue(row.readString("resource_name"));
            record.setCount(row.readInt("requests"));
            record.setTotalBytes(row.readLong("bytes_in"));
            // bytes_out is carried in the totalCount field, so users of these records read
            // outgoing bytes from there.
            record.setTotalCount(row.readLong("bytes_out"));
            record.setLastUsed(row.readLong("last_request_date"));
            return record;
        }
    }
}
