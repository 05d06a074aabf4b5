package app.api;

import app.cache.query.FileKey;
import net.dalvebex.db.RowVisitor;
import app.billing.prefs.StatsDao;
import java.sql.SQLException;
import java.util.List;

/**
 * An interface for interacting with history data
 * <br>
 * <b>Note:</b> Implementation details are hidden from users.
 *
 */
public class CacheUsageDataSource {

    public StatsDao access;


    /**
     * Store the current record in DB
     * @param type the interface type
     * @param cur the current record
     * @throws SQLException
     */
    public void store(int type, FileKey cur) throws SQLException {
        // All entry points throw IllegalStateException until setStore has supplied a non-null
        // DataAccess; the check runs before open() so no connection is touched.
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            // Every public operation brackets its single DataAccess call with open() and a
            // release() in finally, so the handle is closed even when the call throws.
            open();
            access.saveFile(type, cur);
        } finally {
            release();
        }
    }


    /**
     * Remove the history for an interface type
     * @param type the interface type
     * @throws SQLException
     */
    public void remove(int type) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }

        try {
            open();
            access.deleteAccountFiles(type);
        } finally {
            release();
        }
    }

    /**
     * Clears all history
     * @throws SQLException
     */
    public void clear() throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }

        try {
            open();
            // Passing null to setCurrentAnalyzedAccount is how "all types" is requested, as opposed to delete(type),
            // which passes a specific type.
            access.setCurrentAnalyzedAccount(null);
        } finally {
            release();
        }
    }


    /**
     * Release any resources held by the data source
     */
    public void release() {
        // release() is also called from every finally block, so with a null access this exception
        // would replace any exception thrown in the try.
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        access.close();
    }


    /**
     * Get count of records
     * @throws SQLException
     */
    public Integer count() throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            open();
            // Returns a boxed Integer exactly as DataAccess provides it; callers that unbox must
            // handle a null result.
            return access.getCurrentAnalyzedAccount();
        } finally {
            release();
        }
    }


    /**
     * Get quota used by an interface type
     * @param type the network interface type
     * @return the quota
     * @throws SQLException
     */
    public int getUsage(int type) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            open();
            return access.countFiles(type);
        } finally {
            release();
        }
    }

    /**
     * Get total accumulated quota
     * @throws SQLException
     */
    public long getTotal() throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            open();
            return access.getLastConsistencyCheckTime();
        } finally {
            release();
        }
    }


    /**
     * Get an entry from an interface
     *
     * @param type the interface type
     * @param whereClause filter using the where clause, or null
     * @return the entry
     * @throws SQLException
     */
    public FileKey getEntry(int type, String whereClause) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }

        try {
            open();
            // whereClause may be null to mean no extra filter; the result is returned as is and
            // may be null.
            return access.findFile(type, whereClause);
        } finally {
            release();
        }
    }


    /**
     * Update or create an entry
     * @param type the interface type
     * @param entry the entry to be updated
     * @param skipBits the ssid_bit corresponding to thr where start.
     * @throws SQLException
     */
    public void update(int type, RowVisitor entry, int skipBits) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            open();
            // Both the entry and skipBits are forwarded untouched; any insert-or-update decision
            // is made by DataAccess.
            access.visitFilesOldestFirst(type, entry, skipBits);
        } finally {
            release();
        }
    }

    /**
     * Get quota for a records
     * @param histId the record id
     * @return bytes remaining
     * @throws SQLException
     */
    public long getBytes(int histId) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            open();
            return access.sumUsage(histId);
        } finally {
            release();
        }
    }

    /**
     * Open a connection, prepare to run queries
     * @throws SQLException
     */
    public void open() throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        // Opening only flushes the existing DataAccess; it neither creates nor replaces the
        // handle.
        access.flush();
    }


    /**
     * Delete a set of entries from the database.
     *
     * @param type the interface type
     * @param whereClauses a list of where clauses that will be combined using logical AND.
     *                     Invalid clauses may cause unexpected behaviour.
     * @throws SQLException
     */
    public void removeEntries(int type, List<String> whereClauses) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }

        // An empty list returns before open(), so no delete call is issued and no connection is
        // flushed or closed.
        if (whereClauses.isEmpty()) {
            return;
        }

        try {
            open();
            // The whole list is passed through unchanged; each clause reaches DataAccess as given,
            // so callers must supply well-formed clauses.
            access.deleteFiles(type, whereClauses);
        } finally {
            release();
        }
    }

    /**
     * Assign the database implementation
     * This method must be called before any other method
     * @param history the history database implementation
     */
    public void setStore(StatsDao history) {
        // No null check here: passing null leaves the source unconfigured, and every later call
        // throws IllegalStateException.
        this.access = history;
    }

    /**
     * Delete all records for an interface type
     * @param type the interface type
     * @throws SQLException
     */
    public void delete(int type) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            open();
            access.setCurrentAnalyzedAccount(type);
        } finally {
            release();
        }
    }


    /**
     * Delete all records older than a certain date
     * @param timeInMillis
     * @throws SQLException
     */
    public void trimTo(long timeInMillis) throws SQLException {
        if (access == null) {
            throw new IllegalStateException("CacheUsageDataSource not configured");
        }
        try {
            open();
            // timeInMillis is forwarded unchanged, so its epoch and unit must match what
            // DataAccess stores.
            access.setLastConsistencyCheckTime(timeInMillis);
        } finally {
            release();
        }
    }

}
